/*
 * Orders file lists with folders before files, then by name ignoring case.
 */
package com.telrelix.util;

import java.io.File;
import java.util.Comparator;

/**
 * 文件排序：文件夹在前，文件在后，同类按名称排序（不分大小写）
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		boolean d1 = f1.isDirectory();
		boolean d2 = f2.isDirectory();
		if (d1 && !d2) {
			return -1;
		}
		if (!d1 && d2) {
			return 1;
		}
		// Reached only when both are folders or both are files; "b" sorts after "A".
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
