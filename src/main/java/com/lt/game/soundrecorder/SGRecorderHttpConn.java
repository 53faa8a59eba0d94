package com.lt.game.soundrecorder;

import android.os.Handler;

import com.lt.version.util.Ad;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.lt.update.PathAndUrl;

/**
 * Moves voice messages between the card and the voice server.
 *
 * Upload (post): one plain POST to PathAndUrl.REC_UPLOAD_URL with "key=<recName>" (URL-encoded,
 * joined with '?' or, when the address already has a query, '&') and the recorded .amr file as
 * the raw body, Content-Type application/octet-stream, Content-Length the file's length. The
 * server keeps the body as it is under the key and answers 200.
 *
 * Download (downFileFormNet): a GET of PathAndUrl.REC_DOWN_URL + key + ".amr" (SGHBSoundRec
 * builds it), which answers 200 with the bytes stored under that key.
 */
public class SGRecorderHttpConn {

	/**
	 * Each timeout applies to connecting or to each single read, not to the whole transfer.
	 */
	private static final int TIME_OUT = 10 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Fetches url into saveDir + relPath. The answer is written to a ".tmp" file first and moved
	 * into place only when all of it arrived, so a broken download never leaves a file that
	 * addDownload would take for a stored message. Returns true only when the whole answer of a
	 * 200 was written. fileName, ad, handler and the flag are not used here (the recorder passes
	 * the same name in relPath, its Ad, null and true).
	 */
	public static boolean downFileFormNet(String url, String saveDir, String fileName, String relPath, Ad ad, Handler handler,
			boolean flag) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		// saveDir and relPath are joined as they are, with no separator added.
		File file = new File(saveDir + relPath);
		File tmpFile = new File(saveDir + relPath + ".tmp");
		boolean ok = false;
		try {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("GET");
			// A non-200 answer returns before the .tmp file is created. The finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length. The check below is then skipped, and
			// whatever arrived counts as complete.
			long length = conn.getContentLength();
			is = new BufferedInputStream(conn.getInputStream());
			os = new FileOutputStream(tmpFile);
			byte[] buf = new byte[BUFFER_SIZE];
			long total = 0;
			int size;
			while ((size = is.read(buf)) != -1) {
				os.write(buf, 0, size);
				total += size;
			}
			// Closed before the length check and the rename so that every byte is on disk. Setting
			// os to null keeps the finally block from closing it again.
			os.close();
			os = null;
			// 长度不符说明没有下载完整
			if (length >= 0 && total != length) {
				return false;
			}
			// The old file is removed first because renameTo does not reliably replace an existing
			// target.
			file.delete();
			if (!tmpFile.renameTo(file)) {
				return false;
			}
			// ok is set only after the rename, so on every other path, including a length
			// mismatch, the finally block deletes the .tmp file.
			ok = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (!ok) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * Uploads RESOURCES_PATH + "rec/" + recName + ".amr" under the key recName (wire format in
	 * the class comment). True when the server answers 200; false with no upload address, no
	 * file or an error. The recording dialog shows the progress (SGHBSoundRec.handleMsg's 7) and
	 * the end ("0" uploaded, "1" failed, its 8).
	 */
	public static boolean post(String recName) {
		// Message 8 goes out for every outcome, including no address and no file.
		boolean ok = upload(recName);
		SGHBSoundRec.getInstance().setRecMsg(8, new String[] { ok ? "0" : "1" });
		return ok;
	}

	private static boolean upload(String recName) {
		if (PathAndUrl.REC_UPLOAD_URL == null || PathAndUrl.REC_UPLOAD_URL.length() == 0) {
			return false;
		}
		File file = new File(PathAndUrl.RESOURCES_PATH + PathAndUrl.REC_PATH + recName + PathAndUrl.REC_SUFFIX);
		if (!file.isFile()) {
			return false;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String url = PathAndUrl.REC_UPLOAD_URL + (PathAndUrl.REC_UPLOAD_URL.indexOf('?') < 0 ? "?" : "&") + "key="
					+ URLEncoder.encode(recName, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The body is streamed with Content-Length set to the file length, without buffering
			// it all. The int cast limits this to files under 2 GB.
			conn.setFixedLengthStreamingMode((int) file.length());

			in = new FileInputStream(file);
			out = conn.getOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int size;
			long sent = 0;
			while ((size = in.read(buf)) != -1) {
				out.write(buf, 0, size);
				sent += size;
				// Progress is worked out per chunk. For a 20480-byte file, the first 8192 bytes
				// give 8192*100/20480 = 40%. An empty file never enters the loop, so there is no
				// division by zero.
				SGHBSoundRec.getInstance().setRecMsg(7, new String[] { (sent * 100 / file.length()) + "%" });
			}
			// Closing the body before getResponseCode ends the request. Setting out to null keeps
			// the finally block from closing it twice.
			out.close();
			out = null;
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
