/*
 * Sends a form POST through HttpURLConnection and returns the response body as text, or null on
 * any exception or a status other than 200.
 */
package com.norvofen.union.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * HTTP请求工具类
 */
public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;

	/**
	 * 以表单方式POST数据
	 * @param url 请求地址
	 * @param data "k=v"形式的参数，以'&'连接后作为请求体
	 * @param charset 请求体和返回内容的编码
	 * @return 返回内容，请求失败时返回null
	 */
	public static String sendPost(String url, String[] data, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Entries are joined exactly as given and not URL-encoded here, so each must already
			// be encoded; {"a=1","b=2"} becomes "a=1&b=2".
			for (int i = 0; i < data.length; i++) {
				if (i > 0) {
					body.append('&');
				}
				body.append(data[i]);
			}
			// Encoded once up front so the fixed length declared below matches the bytes actually
			// written.
			byte[] bytes = body.toString().getBytes(charset);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			// Fixed-length mode sends Content-Length and streams the body instead of buffering it
			// in the connection.
			conn.setFixedLengthStreamingMode(bytes.length);

			OutputStream os = conn.getOutputStream();
			os.write(bytes);
			os.flush();
			os.close();

			// Reading the status waits for the reply; on a non-200 status the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// The whole body is held in memory, then decoded with the same charset used for the
			// request.
			return new String(bos.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
