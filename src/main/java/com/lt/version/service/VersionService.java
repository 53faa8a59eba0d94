/*
 * Android service with no binding that keeps one process-wide finish flag, written from outside
 * through the static setFinish.
 */
package com.lt.version.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 版本服务。UpdateActivity启动时停止本服务并设置结束标志。
 */
public class VersionService extends Service {

	// 服务是否结束
	private static boolean isFinish = false;

	public static void setFinish(boolean finish) {
		isFinish = finish;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
