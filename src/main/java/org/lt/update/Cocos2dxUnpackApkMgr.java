/*
 * Extracts the packaged assets through Cocos2dxAssetsManager.relase2mnt and logs begin and end
 * markers to the server. When extraction succeeds, it rewrites the APK version record so that
 * later version checks can skip extraction. getAllFileLen passes on the manager's file total, or 0
 * when there is no manager.
 */
package org.lt.update;

import com.lt.version.thread.DownThread;

public class Cocos2dxUnpackApkMgr {

	public boolean      unpackEnd         = false;
	private Cocos2dxAssetsManager assetsManager = null;
	
	UpdateApkProc updateApkProc = null;
	UpdateActivity mContext     = null;
	
	public Cocos2dxUnpackApkMgr(UpdateActivity context) {
		mContext = context;
		assetsManager = new Cocos2dxAssetsManager(context);
		unpackEnd  = false;
	}
	
	public boolean releaseStart() {
		DownThread.logToServer("unzipapkbegin", "", mContext);
		// Only a successful extraction writes the version record and the end marker. On failure
		// the record stays missing or outdated, so the next checkInstallApk still asks for
		// extraction.
		if (assetsManager.relase2mnt(mContext)) {
			updateApkProc = new UpdateApkProc(mContext);
			updateApkProc.refreshApkRecordFile();
			DownThread.logToServer("unzipapkend", "", mContext);
			return true;
		} else {
			return false;
		}
	}
	
	public int getAllFileLen() {
		int fileCount = 0;
		if (assetsManager != null) {
			fileCount = assetsManager.getAllFileLen();
		}		
		return fileCount;
	}
	
}
