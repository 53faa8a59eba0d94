/*
 * Process-wide configuration read through static fields: storage directories, server URLs, file
 * suffixes and a few flags. Paths are built once at class initialization from the external storage
 * and data directories, and Java runs the field initializers and the static block in textual
 * order. Fields without final can be reassigned at run time, but any value already derived from
 * them keeps the old string.
 */
package com.lt.version.util;

import android.os.Environment;

public class JoyConstants {

	public static final boolean IS_DEBUG = false;
	public final static int MAX_DENSITY = 240;
	public static final String JOY_DIR_NAME = "sanguorx";
	public static final String JOY_SHARE_PERFERENCE = "joy_share";
	public static final String JOY_PIC_NAME = "Pic";
	public static final String JOY_CACHE_NAME = "Cache";
	public static final String JOY_APP_NAME = "App";
	public static final String SERVER_VERSION_URL = "" + "http://10.80.10.182:8020/";
	public static int VERSIONCODE = 0;
	// 用户存储卡的状态
	public static boolean is_exists_sdCard = false;
	/**
	 * Evaluated even when no card is mounted, so the path string exists without the storage being
	 * usable.
	 */
	public static final String SD_CARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String PHONE_DATA_ROOT_PATH = Environment.getDataDirectory().getPath();
	public static final String DATA_ROOT_PATH = Environment.getDataDirectory().getPath();
	public static final String JOY_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/";
	/**
	 * Same value as JOY_PIC_SDCARD_PATH at start, but reassignable, while the _SDCARD_ finals keep
	 * the initial path.
	 */
	public static String JOY_PIC_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_PIC_NAME + "/";
	public static String JOY_CACHE_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_CACHE_NAME + "/";
	public static String JOY_APP_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_APP_NAME + "/";
	// sd卡下的文件
	public static final String JOY_PIC_SDCARD_PATH = JOY_PATH + JOY_PIC_NAME + "/";
	public static final String JOY_APP_SDCARD_PATH = JOY_PATH + JOY_APP_NAME + "/";
	public static final String JOY_CACHE_SDCARD_PATH = JOY_PATH + JOY_CACHE_NAME + "/";
	public static String CONFIG_DIR_NAME = "config";
	public static String CONFIG_DIR_PATH = JOY_PATH + CONFIG_DIR_NAME + "/";
	public static String STORE_DIR = null;
	public static String ConfigAppend = ".ini";
	/**
	 * Marker suffix checked by the download filter: "x.zip" plus this suffix hides "x.zip" from
	 * the list.
	 */
	public static String SuspendAppend = ".sus";

	public static final String DEVICE_KEY_NAME = "dk.pro";
	/**
	 * Fixed from CONFIG_DIR_PATH at initialization; changing CONFIG_DIR_PATH later does not move
	 * it.
	 */
	public static final String DEVICE_KEY_PATH = CONFIG_DIR_PATH + DEVICE_KEY_NAME;
	public static final String SERVER_ROOT_URL = "" + "http://10.80.10.182:8020/";
	public static final String FORUM_ROOT_URL = "" + "http://10.80.10.182:8020/forum";

	static {
		// 存储卡是否存在
		is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Built from SERVER_ROOT_URL after the static block, in textual order, so it holds the full
	 * query URL at first use.
	 */
	public static String GAME_URL = SERVER_ROOT_URL + "?c=game&a=list";
	public static String USER_START_APP = SERVER_ROOT_URL + "?c=app2&a=start";
	public static String DEAMON_SERVICE = "com.lt.version.service.VersionService";
}
