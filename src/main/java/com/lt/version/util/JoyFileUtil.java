/*
 * Manages files in the download cache directory JoyConstants.JOY_CACHE_PATH: writing a small
 * line-per-value config file, moving a finished download to its target, and deleting a cache
 * entry. Each method reports success as a boolean and does not throw.
 */
package com.lt.version.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 下载缓存目录(JoyConstants.JOY_CACHE_PATH)中的文件操作
 */
public class JoyFileUtil {

	/**
	 * 在缓存目录中创建配置文件，每行一个值。下载过程中该文件被删除时下载停止。
	 * 
	 * @param name 文件名
	 * @param values
	 */
	public static boolean createCacheConfigFile(String name, String[] values) {
		try {
			File dir = new File(JoyConstants.JOY_CACHE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(JoyConstants.JOY_CACHE_PATH + name), "UTF-8");
			for (int i = 0; i < values.length; i++) {
				// A null value becomes an empty line, so the file always has exactly values.length
				// lines.
				writer.write(values[i] == null ? "" : values[i]);
				writer.write("\n");
			}
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把缓存目录中下载完成的文件移动到dir + name
	 * 
	 * @param cacheName 缓存中的文件名
	 * @param dir 目标目录，以"/"结尾
	 * @param name 目标文件名
	 */
	public static boolean renameCacheToFile(String cacheName, String dir, String name) {
		File cacheFile = new File(JoyConstants.JOY_CACHE_PATH + cacheName);
		File file = new File(dir + name);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// renameTo can fail, for example across file systems; false is then returned and the cache
		// file stays where it was.
		return cacheFile.renameTo(file);
	}

	/**
	 * 删除缓存目录中的文件
	 * 
	 * @param name 文件名
	 */
	public static boolean deleteCacheFile(String name) {
		File file = new File(JoyConstants.JOY_CACHE_PATH + name);
		return file.delete();
	}
}
