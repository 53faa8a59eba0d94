/*
 * Keeps one process-wide application adapter. It loads
 * com.norvofen.union.platform.NorvofenApplication plus the capitalised access_platform value, or
 * falls back to the do-nothing base class when loading fails.
 */
package com.norvofen.union.platform;

import android.content.Context;
import android.util.Log;

import com.norvofen.union.util.PropertyUtil;

import java.util.Locale;

/**
 * 实例化方式为：单例+静态（全局唯一）
 */
public class NorvofenApplicationAdapter {
	private static final String TAG = "NorvofenApplicationAdapter";
	private static NorvofenApplicationAdapter mInstance = null;

	private static Object lock = NorvofenApplicationAdapter.class;
	protected Context mAppContext;

	public static NorvofenApplicationAdapter getInstance(Context context) {
		
		synchronized(lock) {
			if(mInstance == null) {
				
				/* 以下使用newInstance()动态创建平台子类，找不到时使用默认实现 */
				String ap = PropertyUtil.getConfig(context, "access_platform", "");
				// No instance is cached here, so each call rereads the config and returns null
				// again.
				if("".equals(ap)) {
					Log.e(TAG, "access_platform is null");
					return null;
				}
				
				Log.d(TAG, "access_platform: "+ap);
				String className = "";
				try {
					ap = ap.substring(0, 1).toUpperCase(Locale.ROOT) + ap.substring(1); //首字母大写
					className = "com.norvofen.union.platform.NorvofenApplication"+ap;
					Class<?> platformClass = Class.forName(className);
					mInstance = (NorvofenApplicationAdapter)platformClass.newInstance();
				} catch (Exception e) {
					Log.d(TAG, "class_not_found: "+className);
					mInstance = new NorvofenApplicationAdapter();
				}
			}
		}
			
	    // Runs outside the lock on every call, refreshing the stored context.
	    mInstance.mAppContext = context.getApplicationContext();
		return mInstance;
	}

	/**
	 * 每个app只会执行一次定义在androidmainfest中，一般用于初始化sdk一些全局变量
	 * @param base Context
	 */
	public void attachBaseContext(Context base) {

	}

	/**
	 * 每个app只会执行一次一般用于初始化聚合sdk，全局业务变量，如环境参数(测试正式环境)
	 */
	public void onCreate() {

	}
}
