/*
 * Listens for apps being installed or removed and relays each event as MSG_APP_ADDED or
 * MSG_APP_REMOVED to every Handler registered with GobalData. It keeps at most one receiver,
 * registered on the application context; a repeated register or unregister call does nothing.
 */
package com.telrelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telrelix.global.GobalData;

/**
 * 应用安装、卸载广播的注册管理，收到广播后通过GobalData通知注册的Handler
 */
public class ReceiverManager {

	/* 应用安装完成 */
	public static final int MSG_APP_ADDED = 20120001;
	/* 应用卸载完成 */
	public static final int MSG_APP_REMOVED = 20120002;

	private static ReceiverManager mInstance = null;

	private Context mContext = null;
	private BroadcastReceiver mReceiver = null;

	private ReceiverManager(Context context) {
		// The application context is not tied to any one activity, so the receiver does not depend
		// on the caller's lifecycle.
		mContext = context.getApplicationContext();
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized ReceiverManager getInstance(Context context) {
		// Compared by identity, so calls from any activity of the same app share one instance.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new ReceiverManager(context);
		}
		return mInstance;
	}

	public synchronized void registerReceiver() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					GobalData.getInstance().sendMessage(MSG_APP_ADDED);
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					GobalData.getInstance().sendMessage(MSG_APP_REMOVED);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and a filter without this scheme would not
		// match them.
		filter.addDataScheme("package");
		mContext.registerReceiver(mReceiver, filter);
	}

	public synchronized void unregisterReceiver() {
		if (mReceiver == null) {
			return;
		}
		mContext.unregisterReceiver(mReceiver);
		// Cleared so a later registerReceiver builds and registers a fresh receiver.
		mReceiver = null;
	}
}
