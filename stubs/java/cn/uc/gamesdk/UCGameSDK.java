/*
 * Stand-in for the UC game SDK (sign-in and billing), the members NorvofenUc calls.
 * initSDK answers 0 on the main thread once its start-up (INIT_MILLIS) is over; the other calls
 * answer on the caller's thread: login 0 with a new session id (getSid) after init, -10 before
 * it; logout ends the session and tells the logout listener 0; exitSDK shows a dialog whose
 * exit and cancel buttons answer -702 and -703; pay answers -500 (not paid) unless
 * setPayable(true) was called, then 0 with an OrderInfo. The other calls keep what they
 * are given. A call whose listener is null throws UCCallbackListenerNullException.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {

	private static final int SUCCESS = 0;
	private static final int NO_INIT = -10;
	private static final int PAY_USER_EXIT = -500;
	private static final int SDK_EXIT = -702;
	private static final int SDK_EXIT_CONTINUE = -703;
	/** How long the SDK takes to start before initSDK answers. */
	public static final long INIT_MILLIS = 500;

	private static UCGameSDK mInstance = null;
	private static boolean mPayable = false;

	private boolean mInited = false;
	private String mSid = null;
	private UCCallbackListener<String> mLogoutListener = null;
	private UCCallbackListener<String> mFloatButtonListener = null;
	private boolean mFloatButtonShown = false;
	private double mFloatButtonX;
	private double mFloatButtonY;
	private UCOrientation mOrientation = null;
	private UCLoginFaceType mLoginFaceType = null;
	private UCLogLevel mLogLevel = null;
	private boolean mDebugMode = false;
	private GameParamInfo mGameParamInfo = null;
	private String mZoneName = null;
	private String mRoleId = null;
	private String mRoleName = null;
	private String mExtendDataType = null;
	private JSONObject mExtendData = null;

	public static UCGameSDK defaultSDK() {
		if (mInstance == null) {
			mInstance = new UCGameSDK();
		}
		return mInstance;
	}

	/** Test hook: true makes pay() go through (0), false (the default) leaves it unpaid (-500). */
	public static void setPayable(boolean payable) {
		mPayable = payable;
	}

	private static void checkListener(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		mLogoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		mOrientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		mLoginFaceType = faceType;
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gpi,
			final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		mLogLevel = logLevel;
		mDebugMode = debugMode;
		mGameParamInfo = gpi;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mInited = true;
				listener.callback(SUCCESS, "初始化成功");
			}
		}, INIT_MILLIS);
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		if (!mInited) {
			listener.callback(NO_INIT, "未初始化");
			return;
		}
		mSid = UUID.randomUUID().toString();
		listener.callback(SUCCESS, "登录成功");
	}

	public String getSid() {
		return mSid;
	}

	public void logout() throws UCCallbackListenerNullException {
		checkListener(mLogoutListener);
		mSid = null;
		mLogoutListener.callback(SUCCESS, "退出登录");
	}

	public void notifyZone(String zoneName, String roleId, String roleName) {
		mZoneName = zoneName;
		mRoleId = roleId;
		mRoleName = roleName;
	}

	public void submitExtendData(String type, JSONObject data) {
		mExtendDataType = type;
		mExtendData = data;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		if (mPayable) {
			listener.callback(SUCCESS, new OrderInfo(UUID.randomUUID().toString(), info.getAmount()));
		} else {
			listener.callback(PAY_USER_EXIT, null);
		}
	}

	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("退出游戏");
		builder.setMessage("确定要退出游戏吗？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.callback(SDK_EXIT, "退出");
			}
		});
		builder.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.callback(SDK_EXIT_CONTINUE, "继续游戏");
			}
		});
		builder.create().show();
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		mFloatButtonListener = listener;
	}

	/** Shows the float button that createFloatButton made; without one there is no listener. */
	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		checkListener(mFloatButtonListener);
		mFloatButtonX = x;
		mFloatButtonY = y;
		mFloatButtonShown = visible;
	}

	public void destoryFloatButton(Activity activity) {
		mFloatButtonListener = null;
		mFloatButtonShown = false;
	}
}
