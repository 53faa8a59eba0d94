/*
 * Collects device, SIM, network and app-configuration facts for an Android client, mostly as
 * strings, with a few helpers that parse strings into values. Every method is static, and most
 * catch their own exceptions and return a default such as an empty string, 0, false, -1 or "0-0"
 * instead of throwing. combineBasicInfo gathers the facts into Apache HTTP name-value pairs by
 * calling getScreenType, getPhoneModel, getPhoneMemory and getNetState here, plus DeviceUtil and
 * VersionInfo, then adds channel fields from the asset cha.pro, which getAppId also reads. The
 * only shared state is the external-storage flag taken once at class load, though getUid and
 * combineBasicInfo read the flag kept in JoyConstants instead.
 */
package com.lt.version.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lt.game.sgcards.VersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	/**
	 * Set once by the static block below when the class loads, so it does not change if storage is
	 * mounted or removed later in the process.
	 */
	public static boolean is_exists_sdCard = false;
	/**
	 * Name of the private shared-preferences file that getUid falls back to when the storage
	 * properties file yields no userId.
	 */
	public static final String JOY_SHARE_PERFERENCE = "joy_share";
	
	static{
		is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Uses isAvailable rather than isConnected, so a network that is available but still
	 * connecting counts as usable; a missing service, no active network or any exception gives
	 * false.
	 */
	public static boolean IsNetworkAvailable(Context context)
	{
		boolean is_success = false;
		
		try{
			
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager != null)
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo != null && networkInfo.isAvailable())
					is_success = true;
				
			}
			
		}catch(Exception ex)
		{
			Log.v("error", ex.toString());
			ex.printStackTrace();
		}
		
		
		return is_success;
	}
	
	public static String getSaveDir(Context context,String save_dir,boolean use_sdcard)
	{
		
		String dir_path = null;
		
		try{
			
			// A null save_dir becomes an empty string, and trimming before the slash check means "
			// game/data " becomes "game/data/".
			dir_path =  (save_dir == null) ? "" : save_dir;
			dir_path = dir_path.trim();
			
			// A trailing slash is added only to a non-empty path, so an empty save_dir stays empty
			// and never turns into the root "/".
			if(!dir_path.equals("") && (dir_path.lastIndexOf("/") != (dir_path.length()-1)))
			{
				dir_path = dir_path +"/";
			}
			
			// Without external storage the caller's directory is ignored entirely and replaced
			// with the app's private files directory, which always ends in a slash.
			if(!use_sdcard)
			{
				
				dir_path = Environment.getDataDirectory()+"/data/"+
				              context.getApplicationContext().getPackageName()+
				              "/files/";
			}
			
			File dir = new File(dir_path);
			// The mkdirs result is not checked, so the returned path may name a directory that
			// could not be created; only an exception turns the result into null.
			if(!dir.exists())
				dir.mkdirs();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			dir_path = null;
		}
		
		return dir_path;
		
	}
	
	public static String getIMEI(Context ctx) {
		String imei = "";
		 try {
		 TelephonyManager telMgr = (TelephonyManager)
		 ctx.getSystemService(Context.TELEPHONY_SERVICE);
		 imei = telMgr.getDeviceId();
		 } catch (Exception e) {
		 }
		 return imei;
	}  
	
	 
	/**
	 * Tries the properties file at JoyConstants.DEVICE_KEY_PATH first, and only when JoyConstants
	 * reports mounted storage; a missing file, a missing key or an empty value falls through to
	 * the "userId" entry in the joy_share preferences, whose own default is an empty string.
	 */
	public static String getUid(Context ctx) {
		String uid = "";
		if(JoyConstants.is_exists_sdCard){
		 try {
			 
			File file = new File(JoyConstants.DEVICE_KEY_PATH);
			InputStream inStream = new FileInputStream(file);
			Properties props = new Properties();
			props.load(inStream);
			inStream.close();
			uid = props.getProperty("userId");
			
			
		 }catch (Exception e) {
		 e.printStackTrace();
		 uid = "";
		 }}
		 if(uid == null || uid.equals(""))
			 uid = ctx.getSharedPreferences(JOY_SHARE_PERFERENCE,Context.MODE_PRIVATE).getString("userId", "");
		 
		 return uid;
	}  
	/**
	 * Reads "gameId" from the bundled asset cha.pro; an unreadable asset gives an empty string,
	 * while a missing key gives null because Properties returns null for absent keys.
	 */
	public static String getAppId(Context ctx) {
		String appId = "";
		 try {
			 
			InputStream inStream = ctx.getAssets().open("cha.pro");
			Properties props = new Properties();
			props.load(inStream);
			inStream.close();
			appId = props.getProperty("gameId");
		 }catch (Exception e) {
		 e.printStackTrace();
		 appId = "";
		 }
		 return appId;
	}  

	 /**
	  * Only accounts of type "com.google" are listed, each name followed by a semicolon, so two
	  * accounts give "a;b;"; a denied GET_ACCOUNTS permission, no accounts or any throwable all
	  * give an empty string.
	  */
	 public static String getEmail(Context ctx) 
	 {
			StringBuffer sb = new StringBuffer();
		 try {
			 int result = ctx.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS");
			 if(result == PackageManager.PERMISSION_GRANTED)
			 {
				 AccountManager mAcctMgr = AccountManager.get(ctx);
			 	 Account[] accts = mAcctMgr.getAccountsByType("com.google");
			 	 for(int k = 0; k < accts.length; k++)
			 		 sb.append(accts[k].name + ";");
			 	 return sb.toString();
			 }
			} catch (Exception | Error e) {
			 }
		 return "";
	}
	 
	/**
	 * Appends to the caller's list rather than building a new one, so the caller owns the list and
	 * must pass one that accepts additions.
	 */
	public static  void combineBasicInfo(Context ctx , String uid ,List<NameValuePair> nameValuePairs)
	 { 
	 try
	 {
		TelephonyManager telMgr =(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    nameValuePairs.add(new BasicNameValuePair("operator", telMgr.getSimOperator()) );
	    nameValuePairs.add(new BasicNameValuePair("uid", uid) );
	    nameValuePairs.add(new BasicNameValuePair("IMEI", telMgr.getDeviceId()) );
	    nameValuePairs.add(new BasicNameValuePair("IMSI", telMgr.getSubscriberId()) );
	    nameValuePairs.add(new BasicNameValuePair("counrty", Locale.getDefault().getCountry() ));
	    nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage() ));
	    nameValuePairs.add(new BasicNameValuePair("sdcard", String.valueOf(JoyConstants.is_exists_sdCard)));
	    nameValuePairs.add(new BasicNameValuePair("screenType", getScreenType(ctx)));
	    nameValuePairs.add(new BasicNameValuePair("androidVersion", String.valueOf(android.os.Build.VERSION.SDK_INT)));
	 	
	    nameValuePairs.add(new BasicNameValuePair("androidId", DeviceUtil.getAndroidId(ctx)));
	    nameValuePairs.add(new BasicNameValuePair("phoneModel", getPhoneModel()));
	    nameValuePairs.add(new BasicNameValuePair("memory", getPhoneMemory()));
	    
	    nameValuePairs.add(new BasicNameValuePair("netstate", getNetState(ctx)));
	    
	    
	    nameValuePairs.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(ctx)));
	 
	 }catch(Exception ex)
	 {
		 // Fallback values are appended after whatever pairs the try block had already added
		 // before failing, and this path adds a "gamePlat" key that the normal path never does.
		 nameValuePairs.add(new BasicNameValuePair("gamePlat", "-1") );
		 nameValuePairs.add(new BasicNameValuePair("operator", "0000") );
		 nameValuePairs.add(new BasicNameValuePair("uid", uid) );
		 nameValuePairs.add(new BasicNameValuePair("IMEI", "00000000") );
		 nameValuePairs.add(new BasicNameValuePair("IMSI", "00000000") );
		 nameValuePairs.add(new BasicNameValuePair("counrty", "0" ));
		 nameValuePairs.add(new BasicNameValuePair("language", "0" ));
		 nameValuePairs.add(new BasicNameValuePair("sdcard", "false" ));
		 nameValuePairs.add(new BasicNameValuePair("screenType", getScreenType(ctx)));
		 nameValuePairs.add(new BasicNameValuePair("androidVersion", String.valueOf(android.os.Build.VERSION.SDK_INT)));
	 }
	 
	 try
	 {
		
		Properties pro = new Properties();
		// Same asset as getAppId; any of the four keys missing from it is sent with a null value,
		// whereas an unreadable asset sends "-1" for all four.
		InputStream inStream = ctx.getAssets().open("cha.pro");
		pro.load(inStream);
		if (pro != null) {
			String channelID = pro.getProperty("channelId");
			String projectID = pro.getProperty("gameId");
			String cpID = pro.getProperty("cpId");
			String promoterId = pro.getProperty("promoterId");
			
			nameValuePairs.add(new BasicNameValuePair("channelId", channelID ));
			nameValuePairs.add(new BasicNameValuePair("gameId", projectID ));
			nameValuePairs.add(new BasicNameValuePair("cpId", cpID ));
			nameValuePairs.add(new BasicNameValuePair("promoterId", promoterId ));
		}
		inStream.close();
	 }catch(Exception ex)
	 {
		 	nameValuePairs.add(new BasicNameValuePair("channelId", "-1" ));
			nameValuePairs.add(new BasicNameValuePair("gameId", "-1" ));
			nameValuePairs.add(new BasicNameValuePair("cpId", "-1" ));
			nameValuePairs.add(new BasicNameValuePair("promoterId", "-1" ));
	 }
}
	 
	/**
	 * Only the exact lowercase string "true" yields true; "TRUE", " true" and null all yield
	 * false.
	 */
	public static boolean String2Bool(String value)
	{
		boolean result = false;
		
		if(value == null)
			return result;
		try{
		result = (value.equals("true")) ? true : false;
		}catch(Exception ex)
		{
			
		}
		return result;
		
	}
	 
	private static String getScreenType(Context ctx)
	{
	  // "0-0" is returned when the display metrics cannot be read; otherwise the format is
	  // width*height*density, for example "1080*1920*3.0".
	  String screenType = "0-0";
	  try
	  {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    int nowWidth = metrics.widthPixels;
	    int nowHeigth = metrics.heightPixels;
	    
	    screenType = String.valueOf(nowWidth) + "*" + String.valueOf(nowHeigth) + "*" + metrics.density;
	  }catch(Exception | Error e)
	  {}
	  return screenType;
	}
	
	/**
	 * Maps the SIM operator code to 0, 1 or 2 for the codes listed below and to -1 for any other
	 * code; unlike most methods here it catches nothing, so a failure getting the telephony
	 * service propagates.
	 */
	public static int getSPType(Context context) {


		int dstSPType = -1;
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String strProvidersName = telManager.getSimOperator();

		if (strProvidersName != null) {
			if (strProvidersName != "") {

				if (strProvidersName.equals("46000")
						|| strProvidersName.equals("46002")) {
					dstSPType = 0;
				} else if (strProvidersName.equals("46001")) {
					dstSPType = 1;
				} else if (strProvidersName.equals("46003")) {
					dstSPType = 2;
				}
			}
		}
		return dstSPType;
	}
	
	
	/**
	 * True only when getSPType returns 0, 1 or 2; an unmatched operator (-1) or an exception from
	 * getSPType gives false.
	 */
	public static boolean inMainland(Context context)
	{
		boolean result = false;
		
		try{
		switch(getSPType(context))
		{
		case 0:
		case 1:
		case 2:
			result = true;
			break;
		default:
			break;
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	
	
	// Any SIM state other than "absent" counts as having a card.
	public static boolean hasSIMCard(Context context)
	{
		boolean result = false;
		 
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		switch (simState) {
		    case TelephonyManager.SIM_STATE_ABSENT:
		        break;
		    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		    	result = true;
		        break;
		    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		    	result = true;
		        break;
		    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		    	result = true;
		        break;
		    case TelephonyManager.SIM_STATE_READY:
		        
		    	result = true;
		        break;
		    case TelephonyManager.SIM_STATE_UNKNOWN:
		    	result = true;
		        break;
		}
		
		return result;
		
	}
	
	/**
	 * Builds one string of fields joined by "@": the SIM state, serial number, SIM operator code,
	 * SIM operator name, SIM country, network operator code, network operator name and network
	 * type as its integer constant. A field that is null, empty or unknown is replaced by a fixed
	 * text, so the field count stays the same.
	 */
	public static String readSIMCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sb = new StringBuffer();
		// A SIM state not listed in the switch appends nothing, so the string then begins directly
		// with "@".
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			sb.append("无卡");
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			sb.append("未知状态");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			sb.append("需要NetworkPIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			sb.append("需要PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			sb.append("需要PUK解锁");
			break;
		case TelephonyManager.SIM_STATE_READY:
			sb.append("良好");
			break;
		}
		if (tm.getSimSerialNumber() != null) {
			sb.append("@" + tm.getSimSerialNumber().toString());
		} else
			sb.append("@无法取得SIM卡号");
		if (tm.getSimOperator().equals("")) {
			sb.append("@无法取得供货商代码");
		} else
			sb.append("@" + tm.getSimOperator().toString());
		if (tm.getSimOperatorName().equals("")) {
			sb.append("@无法取得供货商");
		} else
			sb.append("@" + tm.getSimOperatorName().toString());
		if (tm.getSimCountryIso().equals("")) {
			sb.append("@无法取得国籍");
		} else
			sb.append("@" + tm.getSimCountryIso().toString());
		if (tm.getNetworkOperator().equals("")) {
			sb.append("@无法取得网络运营商");
		} else
			sb.append("@" + tm.getNetworkOperator());
		if (tm.getNetworkOperatorName().equals("")) {
			sb.append("@无法取得网络运营商名称");
		} else
			sb.append("@" + tm.getNetworkOperatorName());
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			sb.append("@无法取得网络类型");
		} else
			sb.append("@" + tm.getNetworkType());
		return sb.toString();
	}
	
	/**
	 * Returns "unknow" when there is no active, connected network; for mobile data the subtype
	 * number and name are joined, so subtype 13 named "LTE" gives "MOBILE13LTE".
	 */
	public static String getNetState(Context ctx)
	{
		String netState = "unknow";
		
		ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connInfo = conMan.getActiveNetworkInfo();
		if(connInfo != null && connInfo.isConnected() )
		{
			switch(connInfo.getType())
			{
			case ConnectivityManager.TYPE_WIFI:
				netState = "WIFI";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				int subtype = connInfo.getSubtype();
				netState = "MOBILE" + subtype + connInfo.getSubtypeName();
				break;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				netState = "MOBILE_DUN";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				netState = "MOBILE_HIPRI";
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				netState = "MOBILE_MMS";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				netState = "MOBILE_SUPL";
				break;
			case ConnectivityManager.TYPE_WIMAX:
				netState = "WIMAX";
				break;
			default:
				netState = "unknow";
				break;
			}
		}
		return netState;
	}
	
	/**
	 * Null, empty and non-numeric input all give 0, so a genuine "0" cannot be told apart from bad
	 * input; parseInt does not trim, so " 12" also gives 0.
	 */
	public static int String2Int(String value)
	{
		int result = 0;
		if(value == null || value.equals("")) return result;
		try{
		result = Integer.parseInt(value);
		}catch(Exception ex)
		{
			
		}
		return result;
	}
	
	/**
	 * Returns the device model string from android.os.Build without needing a Context or any
	 * permission.
	 */
	public static String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getPhoneMemory()
	{
		String memInfoPath = "/proc/meminfo";
        String firstLine="";
         
        String memory = "";
        try{
             BufferedReader reader = new BufferedReader(new FileReader(memInfoPath), 8192);
             firstLine=reader.readLine();
             reader.close();
             
              
             // Takes only the first line of /proc/meminfo: "MemTotal:        3867908 kB" loses its
             // first 10 characters ("MemTotal: ") and its last 2 ("kB"), and trimming leaves
             // "3867908". A line that is too short or missing makes substring throw, and the
             // result stays an empty string.
             memory = firstLine.substring(10, firstLine.length()-2).trim();
              
        }catch(Exception ex)
        {
        	
        }
        return memory;
	}
		
	
	 
}
