/*
 * Decides whether the packaged APK content needs extracting by comparing a one-line record file,
 * ApkPatchVer.bin, with the running APK's version code. After extraction it rewrites that record.
 * checkNeedDownload lists pending .apk or .zip downloads in a folder and removes stale files while
 * it lists them.
 */
package org.lt.update;

import android.text.format.DateUtils;

import com.lt.game.sgcards.VersionInfo;
import com.lt.version.util.JoyConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UpdateApkProc {
	
	public static   String Apk_Patch_Ver_File = "ApkPatchVer.bin";
	private static long interval = DateUtils.WEEK_IN_MILLIS;//删除超过一个星期的文件
    /**
     * Besides filtering, this deletes any file last modified over a week ago. For example, "a.apk"
     * modified three days ago is accepted only if no "a.apk"+SuspendAppend marker file exists
     * beside it.
     */
    private static FilenameFilter filter=new FilenameFilter(){

		@Override
		public boolean accept(File dir, String name) {
	        boolean result = false;
	        try {
	        	File file = new File(dir+"/"+name);
	        	//修改时间超过一个星期则删除
	        	long lastUpdateTime = file.lastModified();
	        	if(lastUpdateTime < (System.currentTimeMillis() - interval)){
	        		file.delete();
	        	}else{
	        		if (name.toLowerCase().endsWith(".apk") || name.toLowerCase().endsWith(".zip")) {
		        		File suspendFile = new File(dir + "/" + name + JoyConstants.SuspendAppend);
		        		if (!suspendFile.exists()) {
		        			result = true;
		        		}
	        		}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return result;
		}};
	
	public  Cocos2dxUnpackApkMgr unpackApkMgr = null;
	UpdateActivity mContext     = null;
	
	public UpdateApkProc(UpdateActivity ctx) {
		mContext = ctx;
		unpackApkMgr  = new Cocos2dxUnpackApkMgr(ctx);
	}
	
	/**
	 * A missing folder is created and gives an empty array; otherwise the names come back from the
	 * filter, which also deletes old files as it goes.
	 */
	public static String[] checkNeedDownload(String path) {	
		String[] result = new String[0];
		try {
			File file = new File(path);			
			if(!file.exists()){
				file.mkdirs();
		    } else {
		    	result = file.list(filter);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true when no extraction is needed; otherwise returns the extraction result.
	 */
	public boolean UpdateReleaseApk() {		
		if(checkInstallApk()) {	
			return unpackApkMgr.releaseStart();
		}
		return true;
	}
		
	/**
	 * True when the record file is missing or its first line differs from the current version
	 * code. False when they match or when reading the file throws.
	 */
	public boolean checkInstallApk() {
		String apkCheckFile = PathAndUrl.RESOURCES_PATH + Apk_Patch_Ver_File;
		File file =  new File(apkCheckFile);
		if (!file.exists()) {
			return true;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(apkCheckFile)));
			String strVer = br.readLine();
			br.close();
			if (strVer != null) {
				if (strVer.equals(VersionInfo.getInstance().getApkVersionCode(
						mContext))) {
					return false;//版本号一致，不需要覆盖安装
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Creates the parent folder and the file if they are absent, then overwrites the file with
	 * just the current version code.
	 */
	public void refreshApkRecordFile() {
		String fileName = PathAndUrl.RESOURCES_PATH + Apk_Patch_Ver_File;		
		String checkNum = VersionInfo.getInstance().getApkVersionCode(mContext);
		File file = new File(fileName);
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(fileName));
			osw.write(checkNum, 0, checkNum.length());
			osw.flush();
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
