/*
 * Hands an .apk to the system installer by starting a VIEW intent whose data is a file URI of dir
 * + fileName, typed as an Android package archive.
 */
package com.lt.version.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidOSUtil {

	/**
	 * 调用系统安装程序安装dir目录下的安装包
	 * 
	 * @param activity
	 * @param fileName 安装包文件名
	 * @param dir 所在目录，以"/"结尾
	 */
	public static void callInstall(Activity activity, String fileName, String dir) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is plain concatenation, so dir "/sdcard/x/" with "a.apk" gives
		// "/sdcard/x/a.apk".
		intent.setDataAndType(Uri.fromFile(new File(dir + fileName)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
