/*
 * Runs the game's startup update: an activity shows progress and dialogs while a background
 * state-machine thread extracts the bundled package, asks the server whether the apk or resources
 * need updating, downloads any needed file with resume support, unzips resources, verifies the
 * file list and finally posts a start-game message. The usual path is WAIT, PRE_EXTRACT_APK,
 * CHECK_APK, then EXTRACT_APK and CHECK_RES, then either a query/download/extract branch or a
 * direct extract, ending with CHECK_RES_LIST and END. The thread never touches views; it reports
 * through postMsg to the handler from GeneralHandler. The running thread is stored on the
 * application object so a recreated activity reuses it. Server-supplied URLs and flags are kept in
 * static fields that other classes read.
 */
package org.lt.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrelix.util.FileUtil;
import com.telrelix.util.SysCaller;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;
import com.lt.game.sgcards.GameEngine;
import com.lt.game.sgcards.NetConstant;
import com.lt.game.sgcards.VersionInfo;
import com.lt.version.service.VersionService;
import com.lt.version.thread.DownThread;
import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.JoyFileUtil;
import com.lt.version.util.LogUtils;
import com.lt.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.down.LtZipCurVersion;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends Activity {

	/**
	 * Starting state for every new MainThread, because its state field is initialised from this
	 * value when the thread is constructed.
	 */
	static public int msg_state = MainThread.WAIT;
	
	/**
	 * Single dialog slot: each notify method builds a dialog only while this is null, so a second
	 * notification that arrives while one is stored is dropped.
	 */
	Dialog mDialog = null;
	// 消息队列
	Handler mHandler;

	// 进度条控件
	ProgressBar pBar;
	TextView titleView;
	TextView progressView;

	// 主控线程
	public MainThread mainloop = null;

	// 主界面初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		android.util.Log.i("UpdateActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// The version service is stopped and marked finished before this activity starts its own
		// update thread.
		stopService(new Intent(this, VersionService.class));
		VersionService.setFinish(true);
		mHandler = GeneralHandler.getHandler(this);
		// read isFirstStage from intent
		boolean isFirstStage = getIntent().getBooleanExtra("firstStage", true);
		if (!isFirstStage) {
			MyApplication app = (MyApplication) getApplication();
			// set first stage to app
			app.setFirstStage(false);
		}
		// 游戏加载检查
		GameEngine.gameLoadCheck(this);

		// 不使屏幕黑屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Layout and view ids are looked up by name through FileUtil rather than through generated
		// resource constants.
		setContentView(FileUtil.getResourceId(this, "layout", "main"));

		pBar = (ProgressBar) findViewById(FileUtil.getResourceId(this, "id", "progressBar1"));
		// Max is 100 because Progress messages carry a percentage in their second string.
		pBar.setMax(100);
		titleView = (TextView) findViewById(FileUtil.getResourceId(this, "id", "textView1"));
		progressView = (TextView) findViewById(FileUtil.getResourceId(this,"id", "TextView01"));

		// Does nothing if the application already holds an update thread.
		startLogic();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		android.util.Log.i("UpdateActivity", "start onRestart~~~");
	}

	@Override
	protected void onStart() {
		android.util.Log.i("UpdateActivity", "onStart");
		super.onStart();
		setActive(true);
	}

	@Override
	protected void onDestroy() {
		android.util.Log.i("UpdateActivity", "onDestroy");
		setActive(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		android.util.Log.i("UpdateActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		android.util.Log.i("UpdateActivity", "onResume");
		super.onResume();
		// Resuming restarts the update thread if none is stored or the stored one has died, for
		// example after the no-network path cleared it and returned.
		setActive(true);
		if (getMainloop() == null)
			startLogic();
		else if (!getMainloop().isAlive()) {
			setMainloop(null);
			startLogic();
		}
		// A stored dialog that is no longer showing is released here so later notify calls are not
		// blocked by their null check.
		if (mDialog != null)
			if (!mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is reported as handled, so the activity's default key handling never
		// runs on this screen.
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	// 显示无网络对话框
	void notifyNoNetwork() {
		// Shown when the worker finds no network; the dialog cannot be cancelled, so the user must
		// pick settings or exit.
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(this)
					.setTitle(FileUtil.getResourceId(this, "string", "click_to_set_wifi"))
					.setPositiveButton(FileUtil.getResourceId(this, "string", "ok"), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// Above API level 10 the general settings screen opens; on older
							// releases the wireless settings screen opens instead.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
								startActivity(new Intent(Settings.ACTION_SETTINGS));
							else
								// start up WIRELESS SETTINGS
								startActivity(new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}).setNegativeButton(FileUtil.getResourceId(this, "string", "exit"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Ends the whole process, not only this activity.
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Consuming the search key keeps it from acting on the dialog; every
							// other key gets default handling.
							if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
								return true; // Bypass the built in search
												// handling
							} else {
								return false; // Propagate the event as normal
							}
						}
					}).show();
	}

	// 网络错误
	void notifyNetworkError() {
		// Shown when a server request has failed all its retries or a download breaks off.
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(this)
					.setMessage(FileUtil.getResourceId(this, "string", "click_to_check_solution"))
					.setPositiveButton(FileUtil.getResourceId(this, "string", "help"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// forumHelpUrl is only filled after a successful cmd 1 response, so
							// without it the button just exits.
							if (forumHelpUrl != null && !forumHelpUrl.equals("")) {
								Uri uri = Uri.parse(forumHelpUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
								return true; // Bypass the built in search
												// handling
							} else {
								return false; // Propagate the event as normal
							}
						}
					}).show();
	}

	// 磁盘空间不足
	void notifyDiskFull() {
		// Shown when a download write fails with an IOException.
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(this)
					.setTitle(FileUtil.getResourceId(this, "string", "no_more_mem"))
					.setPositiveButton(FileUtil.getResourceId(this, "string", "clean"), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// With an SD card present the user is sent to the file manager;
							// otherwise to the app manager.
							if (SysCaller.hasSDCard() == true) {
								// 如果sd卡存在,调用"文件管理器"
								Intent intent = new Intent();
								intent.setClass(UpdateActivity.this,
										JMExplorerActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(UpdateActivity.this,
										AppManagerActivity.class);
								startActivity(intent);
							}
						}
					}).setNegativeButton(FileUtil.getResourceId(this, "string", "exit"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
								return true; // Bypass the built in search
												// handling
							} else {
								return false; // Propagate the event as normal
							}
						}
					}).show();
	}

	/**
	 * Shown when a step of the run loop throws; the only way out is to exit.
	 */
	void notifyRetry() {
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(this)
					.setTitle(FileUtil.getResourceId(this, "string", "error_and_retry"))
					.setPositiveButton(FileUtil.getResourceId(this, "string", "exit"), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
								return true; // Bypass the built in search
												// handling
							} else {
								return false; // Propagate the event as normal
							}
						}
					}).show();
	}

	/**
	 * strSizeInfo is the server's fileSize string, placed unchanged into the question title.
	 */
	void notifyDownInfo(String strSizeInfo) {
		if (mDialog == null){
			String strTitle = "游戏即将更新" + strSizeInfo + "的资源，是否更新？";
			android.util.Log.i("UpdateActivity", strTitle);
			mDialog = new AlertDialog.Builder(this)
					.setTitle(strTitle)
					.setPositiveButton(FileUtil.getResourceId(this, "string", "str_confirm"),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming frees the dialog slot and moves the thread from
									// DOWNLOAD_QUERY, which the run loop's switch has no case for,
									// on to DOWNLOAD_RES.
									mDialog.dismiss();
									mDialog = null;
									getMainloop().setState(MainThread.DOWNLOAD_RES);
								}
							})
					.setNegativeButton(FileUtil.getResourceId(this, "string", "exit"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
								}
							})
					.setCancelable(false)
					.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
								return true; // Bypass the built in
												// search handling
							} else {
								return false; // Propagate the event as
												// normal
							}
						}
					}).show();
		}
	}

	/**
	 * Dismisses the stored dialog but leaves mDialog set; onResume drops the reference once the
	 * dialog is no longer showing.
	 */
	void clearAllDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	void killAllBackGroundService() {
		stopService(new Intent());
	}

	/**
	 * A Message is built here so the worker thread can hand work to the handler, which runs it on
	 * the handler's own thread.
	 */
	public void postMsg(int msgCode) {
		Message message = new Message();
		message.what = msgCode;
		mHandler.sendMessage(message);
	}

	/**
	 * The string array is stored under "ltmessage" only when it is non-null; a null array sends
	 * the bare code.
	 */
	public void postMsg(int msgCode, String[] msgString) {
		Message message = new Message();
		message.what = msgCode;
		Bundle bundle = new Bundle();
		if (msgString != null) {
			bundle.putStringArray("ltmessage", msgString);
			message.setData(bundle);
		}
		mHandler.sendMessage(message);
	}
	
	/**
	 * Wraps one string in a one-element array under the same "ltmessage" key, so receivers read
	 * both overloads the same way.
	 */
	public void postMsg(int msgCode, String msgString) {
		Message message = new Message();
		message.what = msgCode;
		Bundle bundle = new Bundle();
		
		String[] msg = new String[1];
		msg[0] = msgString;
		
		if (msgString != null) {
			bundle.putStringArray("ltmessage", msg);
			message.setData(bundle);
		}
		mHandler.sendMessage(message);
	}

	/**
	 * The thread lives on the application object rather than on this activity, so it outlives a
	 * recreated activity instance.
	 */
	MainThread getMainloop() {
		MyApplication app = (MyApplication) getApplication();
		return app.getLoop();
	}

	void setMainloop(MainThread th) {
		MyApplication app = (MyApplication) getApplication();
		app.setLoop(th);
	}

	void checkThreadState() {

	}

	// 开启主控线程
	void startLogic() {

		// Creates a thread only when none is stored; its first-stage flag comes from the
		// application, which onCreate may have set to false.
		if (getMainloop() == null) {

			MyApplication app = (MyApplication) getApplication();
			MainThread loop = new MainThread(app.isFirstStage());
			loop.setName("Updating Thread");
			loop.isFinish = false;
			loop.start();
			setMainloop(loop);
		}
	}

	// 关闭主控线程
	void stopLogic() {
		// Only raises the finish flag and forgets the thread; the loop leaves at its next
		// getIsFinish check, and nothing interrupts or joins it.
		if (getMainloop() != null) {
			getMainloop().setIsFinish(true);
			setMainloop(null);
		}
	}

	/**
	 * Set true in onStart and onResume and false in onDestroy.
	 */
	static private Boolean isActive = false;

	public static Boolean isActive() {
		synchronized (isActive) {
			return isActive;
		}
	}

	public static void setActive(Boolean isActive) {
		synchronized (isActive) {
			UpdateActivity.isActive = isActive;
		}
	}

	void pushDownloadInfo(long totalLength, long currentLength) {
	}

	/**
	 * Worker that runs the update as a state machine: each loop pass executes the step for the
	 * current state, and that step chooses the next state with setState.
	 */
	public class MainThread extends Thread {
		public static final int WAIT = 0;
		public static final int PRE_EXTRACT_APK = 1;
		public static final int CHECK_APK = 2;
		public static final int EXTRACT_APK = 3;
		public static final int CHECK_RES = 4;
		/**
		 * No case in run handles this state, so the loop keeps passing through the default branch
		 * until the confirm button in notifyDownInfo sets DOWNLOAD_RES.
		 */
		public static final int DOWNLOAD_QUERY = 5;
		public static final int DOWNLOAD_RES = 6;
		public static final int EXTRACT_RES = 7;
		public static final int CHECK_RES_LIST = 8;
		public static final int END = 9;

		private volatile Boolean isFinish = false;
		private boolean isFirstStage = true;
		/**
		 * Volatile because the UI thread writes it from the download dialog while this thread
		 * reads it on every pass.
		 */
		volatile int state = msg_state;
		/**
		 * Filled by processCommand, or taken from the application in doDownloadRes when a new
		 * thread resumes a pending download.
		 */
		Ad downloadInfo = null;

		MainThread(boolean firstStage) {
			isFirstStage = firstStage;
		}

		@Override
		public void run() {
			// The network is checked before every step; without it the thread posts NoNetWork,
			// clears itself from the application and returns, so onResume will start a fresh
			// thread from msg_state.
			while (!getIsFinish()) {
				if (!Utils.IsNetworkAvailable(UpdateActivity.this)) {
					postMsg(GeneralHandler.NoNetWork);
					setMainloop(null);
					return;
				}
				android.util.Log.i("UpdateActivity","current state = " + String.valueOf(state));
				// A step that throws posts ErrorAndRetry and keeps its state, so the same step
				// runs again on the next pass.
				try {
					switch (state) {
					case UpdateActivity.MainThread.WAIT:
						// Failed downloads set WAIT, so they restart the whole chain from the
						// package extraction.
						setState(UpdateActivity.MainThread.PRE_EXTRACT_APK);
						break;
					case UpdateActivity.MainThread.PRE_EXTRACT_APK:
						postMsg(GeneralHandler.ReleaseAssets);
						doPreExtractApk();
						break;
					case UpdateActivity.MainThread.CHECK_APK:
						// The shared retry counter is reset before each check so every check gets
						// its own retries.
						UpdateActivity.connectionAgainTime=0;
						postMsg(GeneralHandler.CheckApkVersion);
						doCheckApk();
						break;
					case UpdateActivity.MainThread.EXTRACT_APK:
						postMsg(GeneralHandler.ReleaseAssets);
						doExtractApk();
						break;
					case UpdateActivity.MainThread.CHECK_RES:
						UpdateActivity.connectionAgainTime=0;
						postMsg(GeneralHandler.CheckResource);
						doCheckRes();
						break;
					case UpdateActivity.MainThread.DOWNLOAD_RES:
						postMsg(GeneralHandler.Downloading);
						doDownloadRes();
						break;
					case UpdateActivity.MainThread.EXTRACT_RES:
						postMsg(GeneralHandler.ReleaseResource);
						doExtractres();
						// Only reached when doExtractres returns without throwing.
						MyApplication.setNeedUpdateRes(false);
						break;
					case UpdateActivity.MainThread.CHECK_RES_LIST:
						doCheckFileList();
						break;
					case UpdateActivity.MainThread.END:
						// The loop ends at its next test, and the application stops holding this
						// thread.
						setIsFinish(true);
						setMainloop(null);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					postMsg(GeneralHandler.ErrorAndRetry);
				}
			}// end of while

		}

		synchronized void setState(int st) {
			state = st;
		}

		/**
		 * A failed request is retried recursively while the counter is below 3, giving four
		 * requests in all; after that NetworkError is posted and the state stays CHECK_APK, so the
		 * next pass resets the counter and tries again.
		 */
		void doCheckApk() {
			if (!doRequest(apkReq(UpdateActivity.this), UpdateActivity.this, mHandler)) {
				if (connectionAgainTime < 3) {
					connectionAgainTime++;
					doCheckApk();
				} else
					postMsg(GeneralHandler.NetworkError);
			}
		}

		/**
		 * Makes sure the resource folder exists, then runs the apk release step; on failure the
		 * state stays PRE_EXTRACT_APK and the step repeats.
		 */
		void doPreExtractApk() {
			File file = new File(PathAndUrl.RESOURCES_PATH);
			if (!file.exists())
				file.mkdirs();
			UpdateApkProc relapk = new UpdateApkProc(UpdateActivity.this);
			if (relapk.UpdateReleaseApk())
				setState(UpdateActivity.MainThread.CHECK_APK);
			else
				setState(UpdateActivity.MainThread.PRE_EXTRACT_APK);
		}

		/**
		 * Same release call as doPreExtractApk, but success leads to the resource check and
		 * failure returns to CHECK_APK to ask the server again.
		 */
		void doExtractApk() {
			File file = new File(PathAndUrl.RESOURCES_PATH);
			if (!file.exists())
				file.mkdirs();
			UpdateApkProc relapk = new UpdateApkProc(UpdateActivity.this);
			if (relapk.UpdateReleaseApk())
				setState(UpdateActivity.MainThread.CHECK_RES);
			else
				setState(UpdateActivity.MainThread.CHECK_APK);
		}

		/**
		 * Same retry pattern as doCheckApk: four requests at most per pass, then NetworkError with
		 * the state left at CHECK_RES.
		 */
		void doCheckRes() {
			if (!doRequest(resReq(UpdateActivity.this), UpdateActivity.this, mHandler)) {
				if (connectionAgainTime < 3) {
					connectionAgainTime++;
					doCheckRes();
				} else
					postMsg(GeneralHandler.NetworkError);
			}
		}

		/**
		 * Without download info from the server or the application there is nothing to fetch, so
		 * the thread goes straight to extraction.
		 */
		void doDownloadRes() {
			if (downloadInfo == null) {
				MyApplication app = (MyApplication) getApplication();
				downloadInfo = app.getDownInfo();
				if (downloadInfo == null) {
					setState(EXTRACT_RES);
					return;
				}
			}

			boolean downloaded = false;
			String fileName = downloadInfo.getFileName();
			// The start of apk and res downloads is reported to the server; other names are
			// downloaded without this report.
			if (fileName.toLowerCase().endsWith(".apk")) {
				DownThread.logToServer("apkdownstart", fileName, UpdateActivity.this);
			} else if (fileName.toLowerCase().startsWith("res")) {
				DownThread.logToServer("downresbegin", fileName, UpdateActivity.this);
			}

			// Downloads into the resource folder with resume and progress messages turned on.
			downloaded = downGameFromNet(downloadInfo, PathAndUrl.RESOURCES_PATH, true, true);

			// An apk ends the thread with an Install message carrying the file name; a zip records
			// its name and goes to extraction; any other file or a failure returns to WAIT.
			if (downloaded) {
				if (fileName.toLowerCase().endsWith(".apk")) {
					DownThread.logToServer("apkdownend", fileName, UpdateActivity.this);

					UpdateActivity.this.postMsg(GeneralHandler.Install,
							fileName);

					setState(END);
				} else if (fileName.toLowerCase().endsWith(".zip")) {
					if (fileName.toLowerCase().startsWith("res")) {
						DownThread.logToServer("downresend", fileName, UpdateActivity.this);
					}
					LtZipCurVersion.setZipName(fileName);
					setState(EXTRACT_RES);
				} else {
					setState(WAIT);
				}
			} else
				setState(WAIT);

		}

		void doExtractres() {

			// The total taken from getAllFileLen is stored on the unzipper before unzip runs, then
			// the file-list check follows.
			UpdateReleaseZip updateReleaseZip = new UpdateReleaseZip(UpdateActivity.this);
			updateReleaseZip.resReleaseFileNums = updateReleaseZip.getAllFileLen();
			updateReleaseZip.unzip();
			UpdateActivity.this.postMsg(GeneralHandler.ResourceCheck);
			setState(CHECK_RES_LIST);
		}

		/**
		 * CHECK_OK and CHECK_ERR both finish the update; CHECK_DOWN fetches one missing file and
		 * checks again; any other result leaves the state unchanged, so the check repeats.
		 */
		void doCheckFileList() {
			UpdateCheckFile check = new UpdateCheckFile(UpdateActivity.this);
			int result = check.doCheck();
			switch (result) {
			case UpdateCheckFile.CHECK_OK:
			case UpdateCheckFile.CHECK_ERR:
				// A .nomedia file tells the Android media scanner to skip the resource folder.
				File f = new File(PathAndUrl.RESOURCES_PATH + ".nomedia");
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// An empty size text with 100 fills the progress bar before the game starts.
				String[] msg = new String[2];
				msg[0] = "";
				msg[1] = String.valueOf(100);
				postMsg(GeneralHandler.Progress, msg);
				postMsg(GeneralHandler.StartGame);
				setState(END);
				break;
			case UpdateCheckFile.CHECK_DOWN:
				// 下载缺失的文件后重新检查
				boolean downloaded = downGameFromNet(check.getAD(), check.getSaveDir(), false, false);
				if (downloaded)
					setState(MainThread.CHECK_RES_LIST);
				else {
					android.util.Log.i("UpdateActivity", "download file "
							+ check.getFileName() + " failed");
					setState(MainThread.WAIT);
				}
				break;
			}
		}

		/**
		 * Builds the apk check request: the basic info from Utils plus the installed apk version.
		 */
		List<NameValuePair> apkReq(Context ctx) {
			// nameValuePairs里面包含的信息：basicInfo + apkVersion
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(ctx, "0", nameValuePairs);

			// apkVersion
			String strApkVersion = VersionInfo.getInstance().getApkVersion(ctx);
			nameValuePairs.add(new BasicNameValuePair("apkVersion",strApkVersion));
			android.util.Log.i("UpdateActivity", "Req: apkVersion = "
					+ strApkVersion);

			return nameValuePairs;
		}

		/**
		 * Builds the resource check request: the basic info plus the local resource version and
		 * resource type.
		 */
		List<NameValuePair> resReq(Context ctx) {
			// nameValuePairs里面包含的信息：basicInfo + resVersion + resType
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(ctx, "0", nameValuePairs);

			// resVersion
			String strResVersion = UpdateCheckFile.reGetResVersion();
			nameValuePairs.add(new BasicNameValuePair("resVersion",	strResVersion));
			android.util.Log.i("UpdateActivity", "Req: resVersion = "	+ strResVersion);

			// resType
			String strResType = VersionInfo.getResourceType(ctx);
			nameValuePairs.add(new BasicNameValuePair("resType", strResType));
			android.util.Log.i("UpdateActivity", "Req: resType = "+ strResType);

			return nameValuePairs;
		}

		/**
		 * Both checks post to NetConstant.APK_URL; only the parameters differ.
		 */
		boolean doRequest(List<NameValuePair> nameValuePairs, Context ctx,	Handler handler) {
			String returnStr;
			boolean success = false;
			try {
				returnStr = DownThread.postFirstReqToNet(	NetConstant.APK_URL, nameValuePairs);
				// A reply of "ConnectTimeoutException" counts as failure; a null reply throws here
				// and is caught below, also giving false.
				if (!returnStr.equals("ConnectTimeoutException")) {

					android.util.Log.i("UpdateActivity","Req: returnStr = " + returnStr);

					JSONObject jsonObj;
					JSONArray commandList;
					// An empty reply leaves success false. A reply that parses and has a "file"
					// array is a success even if no command in it is handled, for example
					// {"file":[]}.
					if (returnStr != null && returnStr.length() > 0) {
						try {
							// 解析http返回结果字符串
							jsonObj = new JSONObject(returnStr);
							// 取出命令数组
							commandList = jsonObj.getJSONArray("file");
							if (commandList != null) {
								for (int i = 0; i < commandList.length(); i++) {
									// 依次处理每条命令
									JSONObject jsonCmd = commandList.getJSONObject(i);
									processCommand(jsonCmd, ctx);
								}
							}
							success = true;
						} catch (Exception ex) {
							success = false;
						}
					}
				}
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		/**
		 * Applies one command from the server's "file" array by setting server fields and choosing
		 * the next state; a missing key throws, is caught and leaves the state unchanged.
		 */
		void processCommand(JSONObject jsonCmd, Context ctx) {
			try {
				// 按照不同指令进行不同的处理操作
				int cmdType = jsonCmd.getInt("cmd");
				// 1表示需要下载更新文件
				int updateFlag = jsonCmd.getInt("updateFlag");

				switch (cmdType) {
				case 1:
					// These six fields are read in order, so a missing key stops here and leaves
					// the later fields as they were.
					forumHelpUrl = jsonCmd.getString("forumUrl");
					officeUrl = jsonCmd.getString("officialUrl");
					forumHomeUrl = jsonCmd.getString("forumHomeUrl");
					ServerResUrl = jsonCmd.getString("downUrl");
					isNewUser = jsonCmd.getString("new_user");
					musicFlag = jsonCmd.getString("musicFlag");
					break;
				case 2:
					break;
				// Unknown command types are ignored without changing state.
				default:
					return;
				}

				if (updateFlag == 1) {
					// 需要下载更新文件
					String uri = jsonCmd.getString("url");
					// Only used for the zip test below; the stored file name comes from "zipName".
					// For example a url ending in "/res_2.zip" gives "res_2.zip".
					String fileName = uri.substring(uri.lastIndexOf('/') + 1);

					downloadInfo = new Ad();
					downloadInfo.setIdent(Utils.String2Int(jsonCmd.getString("ident")));
					downloadInfo.setTitle(jsonCmd.getString("title"));
					downloadInfo.setFileName(jsonCmd.getString("zipName"));
					downloadInfo.setDownloadAddress(uri);
					downloadInfo.setSize(jsonCmd.getString("fileSize"));
					downloadInfo.setVersion(jsonCmd.getString("newVer"));

					MyApplication app = (MyApplication) getApplication();
					app.setDownInfo(downloadInfo);

					// 解析下载地址和资源版本号
					LtZipCurVersion.checkDownUrl(jsonCmd.getString("downUrl"));

					if (fileName.toLowerCase().endsWith(".zip")) {
						// 表示需要下载zip文件
						MyApplication.setNeedUpdateRes(true);
					}
					// Asks the user to confirm the download size; the thread then waits in
					// DOWNLOAD_QUERY.
					postMsg(GeneralHandler.ResourceDownQuery, downloadInfo.getSize());
					setState(DOWNLOAD_QUERY);
				} else if (cmdType == 1) {
					// 不用升级，走安装流程
					setState(EXTRACT_APK);
				} else if (cmdType == 2) {
					// 走解压zip文件流程
					setState(EXTRACT_RES);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Downloads one file into a cache folder and moves it to saveDir once the cached length
		 * matches the expected total; returns true only when that happens or the file is already
		 * present. A partly written cache file is kept so a later call with isContinue can resume
		 * from its length.
		 */
		public synchronized boolean downGameFromNet(Ad ad, String saveDir,
				boolean isContinue, boolean hasProgress) {
			String url = ad.getDownloadAddress();
			String fileName = ad.getFileName();
			int BUFFER_SIZE = 10 * 1024;
			HttpURLConnection conn = null;
			InputStream is = null;
			BufferedInputStream bis = null;
			RandomAccessFile raf = null;

			try {
				File fileFolder = new File(saveDir);
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}

				File cacheFileFolder = new File(
						JoyConstants.JOY_CACHE_PATH);
				if (!cacheFileFolder.exists()) {
					cacheFileFolder.mkdirs();
				}

				// Each name is resolved to its canonical path and must stay inside its folder; a
				// name such as "../x.zip" fails, and the download is refused with NetworkError.
				if (!isInsideFolder(saveDir, fileName)
						|| !isInsideFolder(PathAndUrl.RESOURCES_PATH, fileName)
						|| !isInsideFolder(JoyConstants.JOY_CACHE_PATH, fileName
								+ JoyConstants.ConfigAppend)
						|| !isInsideFolder(JoyConstants.JOY_CACHE_PATH, fileName
								+ JoyConstants.SuspendAppend)) {
					Log.i("UpdateActivity", "invalid file name : " + fileName);
					postMsg(GeneralHandler.NetworkError);
					return false;
				}

				// The presence test always uses the resource folder, even when saveDir is a
				// different folder.
				File f = new File(PathAndUrl.RESOURCES_PATH + fileName);
				if (f.exists()) {
					return true;
				}

				File cacheFile = new File(JoyConstants.JOY_CACHE_PATH + fileName);

				String value[] = new String[5];
				value[0] = String.valueOf(ad.getIdent()); // id
				value[1] = ad.getTitle(); // title
				value[2] = ad.getFileName(); // 文件名
				value[3] = ad.getDownloadAddress(); // 文件地址
				value[4] = ad.getSize(); // 文件大小
				// The five values above are written to a side config file; deleting that file
				// during the download stops the loop.
				JoyFileUtil.createCacheConfigFile(fileName
						+ JoyConstants.ConfigAppend, value);
				File cacheConfigfile = new File(
						JoyConstants.JOY_CACHE_PATH + fileName
								+ JoyConstants.ConfigAppend);

				boolean isCacheFile = true;
				long nStartPos = 0;
				if (cacheFile.exists()) {
					if (isContinue) {
						// Resume starts at the cached length; without isContinue the download
						// starts at byte 0 and overwrites the cache from the start.
						nStartPos = cacheFile.length();
						if (cacheFile.lastModified() > System.currentTimeMillis() - 1000) {
							// 该文件如果在1秒内有修改，说明有其他下载线程正在下载
							LogUtils.Debug(
									"netconnect",
									" others thread is running:--"
											+ fileName + ":"
											+ String.valueOf(nStartPos));
							return false;
						}
					}
				}

				byte[] buf = new byte[BUFFER_SIZE];
				int size = 0;

				// The URL gives the protocol, host and port (the protocol's default when it has none)
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("User-Agent", "NetFox");
				// Asks the server for the bytes from nStartPos onward; a 206 reply continues the
				// cache and a 200 reply sends the whole file.
				conn.setRequestProperty("RANGE", "bytes=" + nStartPos + "-");
				conn.setRequestProperty("Content-Type",
						"application/octet-stream");
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept",
						"application/octet-stream, */*");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);

				// For a 206 reply this is the remaining length, so the total below adds the start
				// offset back.
				long needDownSize = conn.getContentLength();
				Log.i("UpdateActivity", "download : "+ url);
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK)	|| (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
					// 200 is the whole file (the server ignored RANGE), so it is written from the start
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						nStartPos = 0;
					}
					raf = new RandomAccessFile(cacheFile, "rw");

					// 从断点位置继续写入
					raf.seek(nStartPos);
					is = conn.getInputStream();
					bis = new BufferedInputStream(is);
					long downloadTotalSize = nStartPos;
					long totalSize = nStartPos + needDownSize;
					// Example: 400 KB cached and 600 KB remaining give a total of 1000 KB and a
					// starting nCurPos of 40.
					int nCurPos = (int) ((100 * nStartPos) / totalSize);

					// Ends when the total is reached, the config file is gone, the stream ends,
					// the thread is told to finish, or any read or write throws.
					while (isCacheFile && downloadTotalSize < totalSize) {
						try {
							size = bis.read(buf);
							// 读到流末尾时结束循环
							if (size == -1) {
								postMsg(GeneralHandler.NetworkError);
								break;
							} else if (size <= 0) {
								postMsg(GeneralHandler.NetworkError);
							}

							// When the thread is asked to finish, the bytes written so far stay in
							// the cache for a later resume.
							if (!getIsFinish()) {
								raf.write(buf, 0, size);
								downloadTotalSize += size;

								if (hasProgress) {
									long progress = (100 * downloadTotalSize)
											/ totalSize;
									String[] msg = new String[2];
									// Example: 401 KB of 1000 KB gives the text "401K/1000K" and a
									// progress of 40.
									msg[0] = String.valueOf(downloadTotalSize / 1024)
											+ "K/"
											+ String.valueOf(totalSize / 1024)
											+ "K";
									msg[1] = Long.toString(progress);
									postMsg(
											GeneralHandler.Progress,
											msg);
									pushDownloadInfo(totalSize,
										downloadTotalSize);
								}
								// 下载进度每增加一个百分点，检查缓存配置文件是否还在
								if ((nCurPos == 0)
										|| (int) (100 * downloadTotalSize / totalSize) - 1 > nCurPos) {
									nCurPos++;

									if (!cacheConfigfile.exists())
										isCacheFile = false;
								}
							} else {
								break;
							}

						} catch (SocketException ex) {
							ex.printStackTrace();
                            postMsg(GeneralHandler.NetworkError);
							break;
						} catch (SocketTimeoutException ex) {
							ex.printStackTrace();
							postMsg(GeneralHandler.NetworkError);
							break;
						} catch (IOException ex) {
							ex.printStackTrace();
							postMsg(GeneralHandler.DiskFull);
							break;
						} catch (Exception ex) {
							ex.printStackTrace();
							postMsg(GeneralHandler.NetworkError);
							break;
						}
					}

					// Everything is closed before the length check so the cached data is flushed
					// to disk; the fields are nulled so the finally block skips them.
					try {
						if (conn != null) {
							conn.disconnect();
						}
						conn = null;
						if (is != null) {
							is.close();
							is = null;
						}
						if (bis != null) {
							bis.close();
							bis = null;
						}
						if (raf != null) {
							raf.close();
							raf = null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}

					// 说明这个文件下载好了
					if (cacheFile.length() == totalSize) {
						JoyFileUtil.renameCacheToFile(fileName,	saveDir, fileName);

						JoyFileUtil.deleteCacheFile(fileName + JoyConstants.SuspendAppend);
						JoyFileUtil.deleteCacheFile(fileName + JoyConstants.ConfigAppend);
						if (ad != null) {
							ad.setSize(String.valueOf(totalSize));
						}
						return true;
					} else if (cacheFile.length() > totalSize) {
						// 如果大小超过了总文件的大小,说明出现了异常,要重新下载
						JoyFileUtil.deleteCacheFile(fileName
								+ JoyConstants.SuspendAppend);
						JoyFileUtil.deleteCacheFile(fileName
								+ JoyConstants.ConfigAppend);
						JoyFileUtil.deleteCacheFile(fileName);
					}
					// A short cache file is kept, so the next attempt resumes from its length.
					postMsg(GeneralHandler.NetworkError);
				} else {
					postMsg(GeneralHandler.NetworkError);
					Log.i("UpdateActivity", "download error");
				}
			} catch (Exception e) {
				e.printStackTrace();
				postMsg(GeneralHandler.NetworkError);
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
					if (is != null) {
						is.close();
						is = null;
					}
					if (bis != null) {
						bis.close();
						bis = null;
					}
					if (raf != null) {
						raf.close();
						raf = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return false;
		}

		/**
		 * Compares canonical paths; the separator is appended so a base of "/a/res" does not
		 * accept "/a/resX/f". A null or empty name is rejected, and so is a name that resolves to
		 * the base itself, since its path lacks the trailing separator.
		 */
		private boolean isInsideFolder(String baseDir, String name) throws IOException {
			if (name == null || name.length() == 0) {
				return false;
			}
			File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		}

		/**
		 * Read by the run loop before each step and by the download loop before each write.
		 */
		public Boolean getIsFinish() {
			synchronized (isFinish) {
				return isFinish;
			}
		}

		// 设置服务线程是否结束,结束时要将此项设置为true
		public void setIsFinish(Boolean isFinish) {
			synchronized (isFinish) {
				this.isFinish = isFinish;
			}
		}
	}

	/**
	 * Returns 0 only for "0", which is also the value before any server reply; every other value
	 * gives 1.
	 */
	public static int getIsNewUser() {
		return isNewUser.equals("0") ? 0 : 1;
	}

	/**
	 * Maps "1" to 1 and "2" to 2; any other value gives 0.
	 */
	public static int getMusicFlag() {
		if(musicFlag.equals("1")){
			return 1;
		}
		else if(musicFlag.equals("2")){
			return 2;
		}
		else return 0;
	}

	public static void setQQUrl(String url){
		qqUrl = url;
	}

	/**
	 * Returns the text before the first colon, for example "a:b" gives "a"; without a colon the
	 * whole string comes back.
	 */
	public static String getQQUrl(){
		String[] data = qqUrl.split(":");
		return data[0];
	}

	/**
	 * These are filled by processCommand for cmd 1; forumHelpUrl is used by the network-error
	 * dialog.
	 */
	static private String officeUrl = null;
	static private String forumHelpUrl = null;
	static public String forumHomeUrl = null;
	static public String ServerResUrl = null;
	static public String isNewUser = "0";
	static public String musicFlag = null;
	static public String qqUrl = null;

	/**
	 * Shared by the apk and resource checks; each check state resets it to 0 before its request.
	 */
	static public int connectionAgainTime = 0;

	/**
	 * Returns the file's first line, "" when the file does not exist or reading fails, and null
	 * when the file is empty.
	 */
	public String ReadCheckRelease(String fileName) {
		File file = new File(fileName);
		// 如果文件不存在则返回
		if (!file.exists())
			return "";
		String firstLine = "";
		try {
			// BufferedReader
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));
			firstLine = br.readLine();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstLine;
	}
}
