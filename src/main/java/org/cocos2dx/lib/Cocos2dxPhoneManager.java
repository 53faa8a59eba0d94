/*
 * Gathers device, SIM, network and locale details once, at construction, into public fields.
 * getConfigUrl joins them into a query-string fragment starting with '&', for appending to a
 * request URL. getPhoneConfig fills the per-instance fields, while getScreenType writes the static
 * screenType shared by all instances. getNetState is static and can be called without an instance.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lt.version.util.DeviceUtil;

import java.util.Locale;

/*
 * 获取用户手机数据
 * 运营商默认为CMCC
 */
public class Cocos2dxPhoneManager
{
	/**
	 * Written to screenType when reading the display metrics throws.
	 */
	private final static String defaultScreenType = "0-0";
	// 屏幕信息
	public static String screenType = "";
	public String operator = "CMCC";
	public String imei = "";
	public String imsi = "";
	public String country = "";
	public String language = "";
	public String channelId = "";
	public String androidId = "";
	public String netState = "";
	public String macAddress = "";
	
	/*
	 * 构造方法，获取各种手机信息
	 */
	public Cocos2dxPhoneManager(Context ctx){	
		// Each construction overwrites the static screenType, so getConfigUrl on any instance
		// reports the latest one measured.
		getPhoneConfig(ctx);
		getScreenType(ctx);
	}	
	
	public String getConfigUrl(){
		// IMSI and IMEI each appear twice, under upper- and lower-case parameter names; macAddress
		// is not included.
		return "&screenType=" + screenType + "&operator=" + operator + "&language=" + language
				+ "&country=" + country + "&IMSI=" + imsi + "&IMEI=" + imei
				+ "&imsi=" + imsi + "&imei=" + imei + "&channelId=" + channelId + "&androidId=" + androidId + "&netstate=" + netState;
	}
	
	/*
	 * 获取设备基本信息
	 */
	private void getPhoneConfig(Context ctx){
		// One try covers every lookup, so an exception leaves the later fields at their defaults;
		// for example, a throwing getDeviceId leaves imei, imsi, macAddress and netState empty.
		try {
			country = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();
			
			channelId = DeviceUtil.getChannelId(ctx);
			
			androidId = DeviceUtil.getAndroidId(ctx);
			
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			operator = tm.getSimOperator();  
			if( operator==null || operator.equals("") )
				operator = "CMCC";
			imei = tm.getDeviceId();
			if( null == imei )
				imei = "";
			imsi = tm.getSubscriberId();
			if( null == imsi ) {
				imsi = "";
			}
			
			WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Stored as returned, without the null-to-empty step applied to imei and imsi.
			macAddress = info.getMacAddress();
			
			netState = getNetState(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	public static String getNetState(Context ctx){
		// Stays 'unknow' when there is no active network, when it is not connected, or when its
		// type is not listed below.
		String netState="unknow";
		
		ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (null!=activeInfo && activeInfo.isConnected()){
			 switch (activeInfo.getType()){
               case ConnectivityManager.TYPE_MOBILE: //mobile网络连接
            	   netState = "MOBILE";
                   break;
               case ConnectivityManager.TYPE_WIFI: //wifi网络连接
            	   netState = "WIFI";
                   break;
               case ConnectivityManager.TYPE_MOBILE_MMS: //MMS手机专用网络
            	   netState = "MOBILE_MMS";
                   break;
               case ConnectivityManager.TYPE_MOBILE_SUPL: //SUPL网络
            	   netState = "MOBILE_SUPL";
                   break;				               
               case ConnectivityManager.TYPE_MOBILE_DUN: //使用拨号网络进行Internet连接
            	   netState = "MOBILE_DUN";
                   break;
               case ConnectivityManager.TYPE_MOBILE_HIPRI: //有高优先使用(High Priority Mobile Data connection)移动数据连接
            	   netState = "MOBILE_HIPRI";
                   break;
				case ConnectivityManager.TYPE_WIMAX: // WIMAX 网络
					netState = "WIMAX";
					break;
               default:
            	   netState = "unknow";
                   break;
           }
		}
		return netState;
	}

	/*
	 * 获取用户设备屏幕宽高
	 */
	private void getScreenType(Context ctx){
		try{
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	    	DisplayMetrics dm = new DisplayMetrics();
	    	display.getMetrics(dm);
	    	
	
	    	int nowWidth = dm.widthPixels;
	    	int nowHeigth = dm.heightPixels;
	    	
	    	// A 1080 by 1920 display at density 3.0 gives '1080*1920*3.0'.
	    	screenType = nowWidth + "*" + nowHeigth + "*" + dm.density;
    	}catch(Exception | Error e){
    		screenType = defaultScreenType;
    	}
	}
	
	public String getAndroidId() {
		return androidId;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public String getimei() {
		return imei;
	}
}
