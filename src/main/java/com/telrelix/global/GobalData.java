/*
 * Process-wide relay of Handler messages: parties register a Handler, and sendMessage posts an
 * empty message with the given code to each one. All methods lock the single instance, so
 * registering and sending never interleave.
 */
package com.telrelix.global;

import android.os.Handler;

import java.util.ArrayList;

/**
 * 全局数据：保存注册的Handler，把消息发给每一个注册的Handler
 */
public class GobalData {

	private static GobalData mInstance = null;

	private ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	private GobalData() {
	}

	public static synchronized GobalData getInstance() {
		if (mInstance == null) {
			mInstance = new GobalData();
		}
		return mInstance;
	}

	public synchronized void registerHandler(Handler handler) {
		// A Handler registered twice is kept once, so it gets each message once.
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * 向所有注册的Handler发送消息
	 * 
	 * @param what 消息码
	 */
	public synchronized void sendMessage(int what) {
		for (int i = 0; i < mHandlers.size(); i++) {
			mHandlers.get(i).sendEmptyMessage(what);
		}
	}
}
