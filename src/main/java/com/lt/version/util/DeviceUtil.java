/*
 * Reads two identifying values for the app: the system ANDROID_ID string, and a channel number
 * stored in the app's assets as a properties file.
 */
package com.lt.version.util;

import android.content.Context;
import android.provider.Settings;

import java.io.InputStream;
import java.util.Properties;

public class DeviceUtil {

	/**
	 * 设备的ANDROID_ID
	 */
	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * assets/cha.pro中的渠道号，读取失败时返回""
	 */
	public static String getChannelId(Context ctx) {
		String channelId = "";
		try {
			InputStream inStream = ctx.getAssets().open("cha.pro");
			Properties props = new Properties();
			props.load(inStream);
			inStream.close();
			// A file that loads but has no channelId key also gives "", the same as a failed read.
			channelId = props.getProperty("channelId", "");
		} catch (Exception e) {
			e.printStackTrace();
			channelId = "";
		}
		return channelId;
	}
}
