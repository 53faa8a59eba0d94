/*
 * Keeps update state for the whole process. The resource flags are static, while the stage, the
 * main loop and the pending download entry are per instance. finishApp ends the Cocos2d-x runtime
 * and then terminates the process.
 */
package org.lt.update;

import com.lt.version.util.Ad;
import com.norvofen.union.NorvofenApplication;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MyApplication extends NorvofenApplication{

	/**
	 * Static, so these two flags can be read or set without an application instance; needUpdateRes
	 * starts true and realseResEnd starts false.
	 */
	private static boolean needUpdateRes = true;
	private static boolean realseResEnd = false;
	private boolean firstStage = true;
	private UpdateActivity.MainThread loop = null;
	private Ad  downInfo = null;
	
	public static boolean isRealseResEnd() {
		return realseResEnd;
	}

	public static void setRealseResEnd(boolean realseResEnd) {
		MyApplication.realseResEnd = realseResEnd;
	}

	public boolean isFirstStage() {
		return firstStage;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setFirstStage(boolean firstStage) {
		this.firstStage = firstStage;
	}
	
	public static boolean isNeedUpdateRes() {
		return needUpdateRes;
	}

	public static void setNeedUpdateRes(boolean needUpdateRes) {
		MyApplication.needUpdateRes = needUpdateRes;
	}
	
	public Ad getDownInfo() {
		return downInfo;
	}

	public void setDownInfo(Ad downInfo) {
		this.downInfo = downInfo;
	}

	public UpdateActivity.MainThread getLoop() {
		return loop;
	}

	public void setLoop(UpdateActivity.MainThread loop) {
		this.loop = loop;
	}

	/**
	 * Runs onTerminate first, then ends the Cocos2d-x helper, and only then kills the process,
	 * since nothing runs after terminateProcess.
	 */
	public void finishApp() {
		this.onTerminate();
		Cocos2dxHelper.end();
		Cocos2dxHelper.terminateProcess();
	}
}
