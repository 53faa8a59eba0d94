/*
 * Maps a file to the name of its icon resource, chosen by folder status and file extension.
 */
package com.telrelix.util;

import java.io.File;

public class Constant {

	/**
	 * 文件对应的图标资源名。文件夹为icon_folder；apk返回null，由调用者取安装包自带的图标；
	 * 其他文件为"icon_" + 小写扩展名，没有扩展名时为icon_file。
	 * 
	 * @param f
	 * @return
	 */
	public static String getFileIcon(File f) {
		if (f.isDirectory()) {
			return "icon_folder";
		}
		String name = f.getName();
		int pos = name.lastIndexOf(".");
		// A trailing dot, as in "a.", counts as no extension; "Photo.JPG" gives icon_jpg.
		if (pos < 0 || pos == name.length() - 1) {
			return "icon_file";
		}
		String ext = name.substring(pos + 1).toLowerCase();
		if (ext.equals("apk")) {
			return null;
		}
		return "icon_" + ext;
	}
}
