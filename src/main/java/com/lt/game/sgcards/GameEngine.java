/*
 * Hosts the game as a Cocos2d-x activity and routes native game requests to the Norvofen SDK and
 * to Android services. Static entry points such as callChargeActivity and sendGameMessage post a
 * message code to the PayHandler created in onCreate, and checkFee then calls the SDK on the main
 * thread. SDK results come back through the listener, which enters the game, restarts it, quits,
 * or asks before quitting. The static instance and handler are set in onCreate, so the static
 * entry points need onCreate to have run first.
 */
package com.lt.game.sgcards;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;

import com.telrelix.util.FileUtil;
import com.lt.game.platform.GamePlatform;
import com.lt.game.soundrecorder.SGHBSoundRec;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.lt.update.MyApplication;
import org.lt.update.PathAndUrl;

public class GameEngine extends Cocos2dxActivity {

	public static final String TAG = "GameEngine";
	public static GameEngine instance = null;
	public static Context gameContext = null;

	/**
	 * Codes 100 to 102 are handled by mGamePlatformUIHandler and codes 110 to 113 by PayHandler
	 * through checkFee; a code sent to the other handler falls to its default case and does
	 * nothing.
	 */
	public static final int MSG_TOAST_STRING = 100;
	public static final int MSG_OPEN_HEAD_DIALOG = 101;
	public static final int MSG_FOR_REC = 102;
	public static final int MSG_NORVOFEN_LOGIN = 110;
	public static final int MSG_NORVOFEN_PAY = 111;
	public static final int MSG_NORVOFEN_QUIT = 112;
	public static final int MSG_NORVOFEN_SWITCHACCOUNT = 113;
	
	/**
	 * Each value is both the picker item index and the request code, so onActivityResult can tell
	 * which source a result came from.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	
	public static Handler handler = null;
	/**
	 * Filled by callChargeActivity and read later by getPayInfo when the pay message is handled; a
	 * second charge call before that point overwrites them.
	 */
	private static String pay_appid = null;
	private static String pay_instid = null;
	private static String pay_uid = null;
	private static String pay_reserve = null;

	/**
	 * The static flag makes this load the native library and set the picture directory at most
	 * once per process, even when the activity is recreated.
	 */
	public static void gameLoadCheck(final Context context) {
		if (!isLoadLib) {
			isLoadLib = true;
			System.loadLibrary("helloworld");
			PathAndUrl.setPicSaveDir(context);
		} else {
			Log.i(TAG, "load already");

		}
	}

	private static boolean isLoadLib = false;

	public static Handler mGamePlatformUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_TOAST_STRING:
				String strToast = (String) msg.obj;
				break;
			case MSG_OPEN_HEAD_DIALOG:
				instance.showPicturePicker(instance);
				break;
			case MSG_FOR_REC:
				SGHBSoundRec.getInstance().handleMsg(msg);

				break;
			default:
				break;
			}
		}
	};
	private boolean isInitSuccess = false;
	private boolean isAppForeground = true;
	private String uid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the native library is already loaded when the base class's
		// onCreate runs.
		gameLoadCheck(this);
		super.onCreate(savedInstanceState);
		gameContext = this;
		instance = this;
		// Created here on the main thread, so every message from sendGameMessage is handled there,
		// whatever thread sent it.
		handler = new PayHandler(this);

		Log.i(TAG, "norvofen init");
		// isInitSuccess stays false until the listener gets ACTION_INIT_SUCCESS; until then
		// checkFee drops login and account-switch requests.
		Norvofen.getInstance().init(instance, listener, true,true);
		
		ShareSDKUtils.prepare();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Log.i(TAG, "onStart");
	}

	/**
	 * With isFinsh true the activity is finished; otherwise, as from onDestroy, the native game is
	 * closed. In both cases the SDK is destroyed first and instance is cleared last, after which
	 * the static helpers that read instance cannot be used.
	 */
	protected void releaseGameRes(boolean isFinsh) {
		Norvofen.getInstance().destroy();
		if(isFinsh){
			instance.finish();
		}else{
			GameEngine.nativeCocosCloseGame();
		}
		MyApplication app =(MyApplication) this.getApplication();
		app.finishApp();
		instance = null;
	}

	private NorvofenListener listener = new NorvofenListener(){

		@Override
		public void onCallBack(String data) {
			
			// Expects a JSON object with an int code, a string info and an object data, even for
			// codes that don't use data. If any of these is missing or the text isn't JSON, the
			// exception is caught and logged and no action runs.
			try{
				JSONObject dataJson = new JSONObject(data);
				int code = dataJson.getInt("code");
				String info = dataJson.getString("info");
				JSONObject dt = dataJson.getJSONObject("data");
				Log.i(TAG, "norvofen code = "+code);
				Log.i(TAG, "norvofen "+info);
				Log.i(TAG, "norvofen "+data.toString());
				switch(code){
				case NorvofenListener.ACTION_INIT_SUCCESS:
					isInitSuccess = true;
					break;
				case NorvofenListener.ACTION_LOGIN_SUCCESS:
					// The whole data object is serialized and handed to native code as the login
					// result.
					GamePlatform.enterGame(dt.toString());
					break;
				case NorvofenListener.ACTION_PLATFORMACCOUNTSWITCH_SUCCESS:
					restartGame();
					break;
				case NorvofenListener.ACTION_QUIT_SUCCESS:
					releaseGameRes(true);
					break;
				case NorvofenListener.ACTION_QUIT_CUSTOM:
					openQuitGameDialog();
					break;
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * The thread check lets the toast appear from whichever thread calls this; the delayed restart
	 * runs on a new thread so the caller is not blocked.
	 */
	private void restartGame(){

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			Toast.makeText(instance, "切换账户成功,游戏即将重启", Toast.LENGTH_SHORT).show();
		} else {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(instance, "切换账户成功,游戏即将重启", Toast.LENGTH_SHORT).show();
				}
			});
		}
		new Thread(new ReStartThread()).start();
	}
	
	
	/**
	 * Splits the native server string on commas. For "12,S1" the map gets LtInstantId=12 and
	 * LtInstantAlias=S1; extra fields are ignored, and fewer than two fields give an empty map,
	 * which is still passed to the SDK.
	 */
	private Map<String,String> getServerInfo(){
		Map<String,String> map = new HashMap<String,String>();
		String serverInfo = GameEngine.nativeGetServerInfo();
		String[] strInfo = serverInfo.split(",");
		Log.i(TAG, serverInfo);
		if(strInfo.length >= 2){
			map.put("LtInstantId",strInfo[0] );
			map.put("LtInstantAlias", strInfo[1]);
		}
		return map;
	}
	
	/**
	 * Waits 2.5 s, schedules an alarm that relaunches this activity 3 s later, then releases the
	 * game. The alarm outlives the finished activity, so the game returns about 5.5 s after the
	 * switch. An interrupted sleep is only logged.
	 */
	public class ReStartThread implements Runnable{
		@Override
		public void run() {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent(getApplicationContext(), GameEngine.class); 
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, newIntent, 0); 
			AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, restartIntent); 
			releaseGameRes(true);
		}
	}


	/**
	 * Builds the SDK pay request from the native player string and the fields saved by
	 * callChargeActivity. The player string needs at least six comma fields (index 2 level, 3
	 * name, 5 alias). pay_reserve needs at least four (index 1 money, 2 type, 3 description), with
	 * money and type numeric; otherwise an exception is thrown while the message is handled.
	 */
	private Map<String,String> getPayInfo(){
		Map<String,String> map = new HashMap<String,String>();
		String heroInfo = GameEngine.nativeGetPlayerInfo();
		String[] heroStr = heroInfo.split(",");
		Log.i(TAG, heroInfo);
		
		map.put("LtAppId", pay_appid);
		map.put("LtInstantId", pay_instid);
		map.put("LtInstantAlias", heroStr[5]);
		map.put("LtReserve", pay_reserve);
		Log.i(TAG, this.getPackageName());
		
			map.put("AppName", "斗战神");
		
		String[] dataStr = pay_reserve.split(",");
		int money = Integer.parseInt(dataStr[1]);
		int type = Integer.parseInt(dataStr[2]);
		String desc = dataStr[3];
		map.put("RoleId",pay_uid );
		map.put("RoleName", heroStr[3]);
		map.put("RoleLevel", heroStr[2]);
		
		String strProductId = "1";
		// Type 1 always gets product "7". Otherwise the id comes from the exact money amount, e.g.
		// money 50 gives "2", and an amount not in the list keeps the default "1".
		if(type == 1)
		{
			strProductId = "7"; //月卡
		}
		else
		{
			if(money == 10 )  strProductId = "1";
			if(money == 50 ) strProductId = "2";
			if(money == 100 ) strProductId = "3";
			if(money == 200 ) strProductId = "4";
			if(money == 500 ) strProductId = "5";
			if(money == 1000 ) strProductId = "6";
		}
		map.put("ProductId", strProductId);
		map.put("ProductName", (type == 0? "普通" : "月卡") );
		map.put("ProductDescript", desc);
		// Scaled by 100, so money 50 is sent as "5000".
		map.put("MoneyAmount", String.valueOf(money * 100));
		map.put("AppExt1", "备注1");
		map.put("AppExt2", "备注2");
		return map;
	}
	

	/**
	 * The arguments are stored before the pay message is posted, so getPayInfo reads these values
	 * when checkFee handles it.
	 */
	public static void callChargeActivity(String uid, String appid, String instid, String reserve) {
		pay_uid = uid;
		pay_appid = appid;
		pay_instid = instid;
		pay_reserve = reserve;
		Log.i(TAG, "norvofen " + pay_uid + pay_appid + pay_instid + pay_reserve);
		
		sendGameMessage(MSG_NORVOFEN_PAY);

	}

	/**
	 * Runs on the main thread through PayHandler. Login and account switch both send the native
	 * server info and are skipped silently until SDK init succeeds; pay and quit are forwarded
	 * regardless.
	 */
	void checkFee(int type) {
		
		switch (type) {
		case MSG_NORVOFEN_LOGIN:
			Log.i(TAG, "norvofen login");
			if(isInitSuccess == true){
				Map<String,String> serverInfo = getServerInfo();
				Norvofen.getInstance().login(serverInfo);
			}
			break;
		case MSG_NORVOFEN_PAY:
			Map<String,String> payInfo = getPayInfo();
			Log.i(TAG,"norvofen pay");
			Norvofen.getInstance().pay(payInfo);
			break;
		case MSG_NORVOFEN_QUIT:
			Log.i(TAG,"norvofen quit");
			Norvofen.getInstance().quit();
			break;
		case MSG_NORVOFEN_SWITCHACCOUNT:
			Log.i(TAG,"norvofen switchAccount");
			if(isInitSuccess == true){
				Map<String,String> serverInfo = getServerInfo();
				Norvofen.getInstance().switchAccount(serverInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fails with a NullPointerException before onCreate, since handler is still null; each call
	 * posts a new message, so repeated calls queue repeated SDK requests.
	 */
	public static void sendGameMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		Norvofen.getInstance().pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		Norvofen.getInstance().resume(instance);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			isAppForeground = false;
		}
		Norvofen.getInstance().stop();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Passes false, so the native game is closed instead of finish being called again on an
		// activity that is already being destroyed.
		releaseGameRes(false);
	}

	public static String getResourceType() {
		return VersionInfo.getResourceType(instance);
	}

	/**
	 * Posts to the UI handler instead of building the dialog here; the dialog is created when that
	 * handler processes MSG_OPEN_HEAD_DIALOG.
	 */
	public static void OpenImgFileDialog() {
		mGamePlatformUIHandler.sendEmptyMessage(MSG_OPEN_HEAD_DIALOG);
	}


	public void showPicturePicker(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		// Item order must match TAKE_PICTURE (0) and CHOOSE_PICTURE (1), because which is compared
		// against those constants.
		builder.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case TAKE_PICTURE:
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to image.jpg in the external storage root, the same path
					// onActivityResult reads back.
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				case CHOOSE_PICTURE:
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the SDK first, including the SDK's own requests; the picture
		// handling below acts only on RESULT_OK.
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case TAKE_PICTURE:
				String pic_Path = Environment.getExternalStorageDirectory()+"/image.jpg";
				// Source and target are the same path, so the photo is downsized in place before
				// its path goes to native code.
				UploadPhoto.DownsizeImage(pic_Path, pic_Path);
				nativeFileCallBack(pic_Path);
				break;
			case CHOOSE_PICTURE:
				String orgi_Path = Environment.getExternalStorageDirectory()+"/image.jpg";
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column. If the query returns no cursor, the URI's own path is used; if no path
				// is found, nothing is sent to native code.
				Uri originalUri = data.getData();        
	            String[] proj = {MediaStore.Images.Media.DATA};     
				Cursor actualimagecuror = getContentResolver().query(originalUri, proj, null, null, null);
	            String filePath = null;
	            if (actualimagecuror != null) {     
	                int actual_image_column_index = actualimagecuror.getColumnIndex(MediaStore.Images.Media.DATA);     
	                if (actual_image_column_index >= 0 && actualimagecuror.moveToFirst()) {
	                    filePath = actualimagecuror.getString(actual_image_column_index);
	                }
	                actualimagecuror.close();
	            } else {
					filePath = originalUri.getPath();
				}
				if(filePath != null){
					// Prefers the downsized copy at image.jpg; if downsizing fails, the path of
					// the originally picked file is sent instead.
					if(UploadPhoto.DownsizeImage(filePath, orgi_Path)){
						nativeFileCallBack(orgi_Path);
					}else {
						nativeFileCallBack(filePath);
					}
				}
					
			default:
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The base handler is called only for a non-null configuration.
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Requiring repeat count 0 makes a held back key send one quit request instead of one per
		// repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			
				sendGameMessage(MSG_NORVOFEN_QUIT);
	
		}
		return false;
	}
	
	/**
	 * Shown when the SDK reports ACTION_QUIT_CUSTOM; confirm releases and finishes the game, while
	 * cancel only closes the dialog.
	 */
	protected void openQuitGameDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(FileUtil.getResourceId(this, "string", "isexit"));
		builder.setPositiveButton(FileUtil.getResourceId(this, "string", "str_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				releaseGameRes(true);
			}
		});
		builder.setNegativeButton(FileUtil.getResourceId(this, "string", "str_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public static native String nativeGetPlayerInfo();
	public static native String nativeGetServerInfo();

	private static native void nativeFileCallBack(String str);

	private static native void nativeCocosCloseGame();
	
	/**
	 * Holds the activity weakly, so a queued message does not keep a destroyed activity reachable.
	 */
	public static class PayHandler extends Handler {
		WeakReference<GameEngine> mActivity;
		 
		PayHandler(GameEngine activity) {
        mActivity = new WeakReference<GameEngine>(activity);
    }
	@Override
	public void handleMessage(Message msg) {
		GameEngine theActivity = mActivity.get();
		theActivity.checkFee(msg.what);
		
		}
	}

	/**
	 * True only if a running process whose name equals the package name has foreground importance;
	 * a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Both record helpers use the same private preferences file and need instance to be set.
	 * commit writes synchronously, and a missing key reads back as the empty string.
	 */
	public static void saveRecordData(String key,String Val){
    	SharedPreferences sp = instance.getSharedPreferences("yunduan.sgcards", Context.MODE_PRIVATE);  
    	SharedPreferences.Editor editor =  sp.edit();
    	editor.putString(key, Val);
    	editor.commit();
    }
	public static String getRecordData(String key){
    	SharedPreferences sp =instance.getSharedPreferences("yunduan.sgcards", Context.MODE_PRIVATE); 
    	return sp.getString(key, "");
    }
	public static String getInfoUrl(){
		return NetConstant.INFO_URL;
    }
	/**
	 * Returns 1 only when the SDK config value is exactly "true"; an absent key defaults to
	 * "false" and gives 0.
	 */
	public static int getIsUseTelrelixLogin(){
		String useTelrelixLogin = Norvofen.getInstance().getConfig("lt_usejoymenglogin", "false");
		if("true".equals(useTelrelixLogin)){
			Log.i(TAG, "平台账号登录");
			return 1;
		}else{
			Log.i(TAG, "非平台账号登录");
			return 0;
		}
	}

	@Override
	public void onLowMemory() {
		Log.w(GameEngine.TAG, "onLowMemory!!!");
		super.onLowMemory();
	}
}
