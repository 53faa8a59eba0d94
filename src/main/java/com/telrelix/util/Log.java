/*
 * Each method passes its tag and message straight through; printStackTrace writes an exception's
 * full trace as one error entry tagged "Exception".
 */
package com.telrelix.util;

/**
 * 日志输出，转到android.util.Log
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void printStackTrace(Exception ex) {
		android.util.Log.e("Exception", android.util.Log.getStackTraceString(ex));
	}
}
