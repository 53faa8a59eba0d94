/*
 * Looks up string values in properties files packaged as app assets, caching each parsed file by
 * asset path behind a soft reference, so memory pressure may drop it and the next lookup reloads
 * it; getConfig pins the path to one config file.
 */
package com.norvofen.union.util;

import android.content.Context;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Properties;

/*
 * 属性文件读取工具类
 */
public class PropertyUtil {
	private static HashMap<String, SoftReference<Properties>> mPropertyMap = null;
	
	public static String getConfig(Context ctx,String key,String defval){
		return PropertyUtil.getProperty(ctx, key, defval, "norvofen_res/config.txt");
	}
	
	/**
	 * @param filepath :文件路径
	 * @param defval: 默认值
	 * @return
	 */
	public static String getProperty(Context ctx,String key,String defval,String filepath){
		if( mPropertyMap==null ){
			mPropertyMap = new HashMap<String,SoftReference<Properties>>();
		}
		SoftReference<Properties> softRef = mPropertyMap.get(filepath);
		if( null==softRef || softRef.get()==null ){
			try {
				Properties prop = new Properties();
				InputStream is = ctx.getAssets().open(filepath);
				try {
					prop.load(is);
				} finally {
					is.close();
				}
				softRef = new SoftReference<Properties>(prop);
				mPropertyMap.put(filepath, softRef);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure to open or parse the file returns the default and caches nothing, so
				// the next call tries again.
				return defval;
			}
		}
		return softRef.get().getProperty(key,defval).trim();
	}
	
}
