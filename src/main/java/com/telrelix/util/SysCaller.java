/*
 * Two system helpers: a check that external storage is mounted, and a request for the system to
 * uninstall a package.
 */
package com.telrelix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * 系统功能调用
 */
public class SysCaller {

	/**
	 * 存储卡是否已挂载
	 */
	public static boolean hasSDCard() {
		// Only a fully mounted card counts; read-only and other states return false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 调用系统卸载程序卸载指定包名的应用
	 * 
	 * @param activity
	 * @param pkgName
	 */
	public static void callUninstall(Activity activity, String pkgName) {
		Uri packageUri = Uri.parse("package:" + pkgName);
		// ACTION_DELETE with a package: URI opens the system uninstall prompt; the call returns at
		// once without waiting for the result.
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		activity.startActivity(intent);
	}
}
