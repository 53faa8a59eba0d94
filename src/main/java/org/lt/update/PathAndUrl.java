/*
 * Holds the storage paths and upload/download URLs used by the update code. setPicSaveDir must run
 * before the paths are used, because until then RESOURCES_PATH is only the relative default.
 */
package org.lt.update;

import android.content.Context;
import android.os.Environment;

import com.lt.version.util.JoyConstants;

import java.io.File;

public class PathAndUrl {

	public static final String REC_PATH = "rec/";
	public static final String REC_SUFFIX = ".amr";
	public static final String RES_DIR_Name = "sanguorx";

	public static String REC_DOWN_URL = "";
	public static String REC_UPLOAD_URL = null;

	public static String SDCARD_PATH      = "";
	public static String RESOURCES_PATH   = "/sanguorx/";

	
	
	public static void setPicSaveDir(Context context) {
		try {
			// With external storage this gives e.g. "/storage/x/sanguorx/". Without it the base is
			// the app's folder under the data directory. Any exception is printed and leaves the
			// paths as they were at that point.
			SDCARD_PATH = (JoyConstants.is_exists_sdCard) ? Environment.getExternalStorageDirectory().getPath() : (Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName());
			RESOURCES_PATH = SDCARD_PATH + "/" + RES_DIR_Name + "/";
			File file = new File(RESOURCES_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The cache folder follows the same storage choice: the preset SD card path, or
			// "<data>/data/<package>/sanguorx/Cache/".
			JoyConstants.JOY_CACHE_PATH = JoyConstants.is_exists_sdCard ? JoyConstants.JOY_CACHE_SDCARD_PATH
					: (Environment.getDataDirectory() + "/data/"
							+ context.getApplicationContext().getPackageName()
							+ "/" + RES_DIR_Name + "/Cache/");
			file = new File(JoyConstants.JOY_CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
