/*
 * Static helpers that post form parameters to a server and return the response body as a string,
 * and that scan a local directory for archives. The two network methods share one pattern: post,
 * read the entity if present, and on any exception return the literal "ConnectTimeoutException"
 * instead of a body, logging the URL and result either way. checkNeedDownload lists a directory
 * through the shared filter, which deletes week-old files as a side effect and keeps only .apk or
 * .zip files that have no marker file beside them.
 */
package com.lt.version.thread;

import android.content.Context;
import android.net.Uri;

import com.telrelix.util.Log;
import com.lt.game.sgcards.NetConstant;
import com.lt.version.util.HttpClientUtil;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class DownThread {
	/**
	 * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in int
	 * arithmetic before widening to long.
	 */
	private static long interval = 1000 * 60 * 60 * 24 * 7;
	private static FilenameFilter filter = new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String filename) {
			boolean res = false;
			try {
				File file = new File(dir + "/" + filename);
				long lastUpdateTime = file.lastModified();
				// Any file past the age limit is deleted and rejected, whatever its extension.
				if (lastUpdateTime < System.currentTimeMillis() - interval) {
					file.delete();
					return res;
				}

				if (filename.toLowerCase().endsWith(".apk") || filename.toLowerCase().endsWith(".zip")) {
					// For "a.apk" this checks "a.apk" + SuspendAppend; while that marker exists
					// the archive is left out of the list.
					File sfile = new File(dir + "/" + filename + JoyConstants.SuspendAppend);
					if (!sfile.exists()) {
						res = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return res;
		}
	};

	public static String postFirstReqToNet(String url, List<NameValuePair> params) {
		String strResult = null;
		try {
			HttpResponse httpResponse = HttpClientUtil.post(url, params);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {
				strResult = EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers see this sentinel on any failure; null is returned only when the response
			// has no entity.
			strResult = "ConnectTimeoutException";
		}
		Log.i("DownThread", "postFirstReqToNet() url = " + url + " result = " + strResult);
		return strResult;
	}

	public static String logToServer(String postFix, String resName, Context context) {
		// resName is encoded, so characters special in a query string keep their meaning as data.
		String url = NetConstant.INFO_URL + postFix + "&resName=" + Uri.encode(resName);
		String strResult = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(context, "0", params); 
			HttpResponse httpResponse = HttpClientUtil.post(url, params);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {
				strResult = EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "ConnectTimeoutException";
		}
		Log.i("DownThread", "logToServer() url = " + url + " result = " + strResult);
		return strResult;
	}

	public static String[] checkNeedDownload(String path) {
		String[] filesNeed = null;
		try {
			File resFile = new File(path);
			if (!resFile.exists()) {
				// A missing directory is created and reported as having nothing to list.
				resFile.mkdirs();
				filesNeed = new String[0];
			} else {
				// File.list returns null when the path is not a directory or cannot be read, so
				// this can return null.
				filesNeed = resFile.list(filter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			filesNeed = new String[0];
		}

		return filesNeed;
	}
}
