/*
 * Resolves two absolute directory paths once, at class load: the external storage path, which
 * falls back to the system root directory when external storage is not mounted, and the system
 * root path.
 */
package com.telrelix.config;

import android.os.Environment;

import java.io.File;

public class PathConfig {
    public static String mSDCardPath = null;
    public static String mRootPath = null;
    static {
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在   
    	File sdcardDir = null;  
    	if(sdCardExist)   
    	{       
    		sdcardDir = Environment.getExternalStorageDirectory();  
    		if(null != sdcardDir)
    			mSDCardPath = sdcardDir.getAbsolutePath();
    	}else{
    		mSDCardPath = Environment.getRootDirectory().getAbsolutePath();
    	}
    	
    	// sdcardDir is reused here, so mRootPath is set whether or not storage is mounted.
    	sdcardDir = Environment.getRootDirectory();
    	if(null != sdcardDir)
    		mRootPath = sdcardDir.getAbsolutePath();
    }
   
	public static String getSDCardPath() {
		return mSDCardPath;
	}
}
