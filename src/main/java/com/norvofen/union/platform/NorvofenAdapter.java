package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 平台适配基类：根据配置参数access_platform动态加载子类com.norvofen.union.platform.Norvofen<平台名>
 * 注意：平台名首字母会转为大写，子类类名须与之一致，否则Class.forName()找不到类
 */
public abstract class NorvofenAdapter {
	protected static final String TAG = "NorvofenAdapter"; //日志标记

	/**
	 * Cached pool; pay() runs order creation on it, off the caller's thread.
	 */
	protected ExecutorService mThreadPool = null; //线程池

	protected Activity mActivity = null; //Activity
	protected Context mAppContext = null; //App全局上下文
	protected NorvofenListener mListener = null; //监听器

	protected boolean isFullScreen = false; //是否全屏
	protected boolean isLandScape = false; //是否横屏
	
	protected int mLtUserType = DefaultCallback.USERTYPE_MATURE; //实名用户类型 
	/**
	 * Merged with putAll() across login() and pay(), so keys from earlier calls stay until
	 * destroy().
	 */
	protected Map<String, String> mNorvofenInfo = new HashMap<String, String>(); //非固定数据交换区，因不同参数定义和交换会比较频繁，所以用map存放参数，方便调用

	/** 创建对象 */
	protected NorvofenAdapter() {
		if(mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		}
	}
	
	/**
	 * 动态加载Adapter的子类
	 * @param context Context
	 * @return NorvofenAdapter：子类对象
	 */
	public static NorvofenAdapter create(final Context context) {
		
		String ap = PropertyUtil.getConfig(context, "access_platform", "");
		Log.d(TAG, "access_platform: "+ap);
		if("".equals(ap)) {
			return null;
		}
		
		try {
			// Only the first letter is upper-cased, e.g. "demo" loads class NorvofenDemo; the rest
			// must match the class name exactly.
			ap = ap.substring(0, 1).toUpperCase(Locale.ROOT) + ap.substring(1); //首字母大写
			
			String norvofenClassName = "com.norvofen.union.platform.Norvofen" + ap;
			Class<?> adapterType = Class.forName(norvofenClassName); //动态加载Ltsdk平台类
			// The subclass needs a public no-arg constructor for newInstance().
			Object adapterInstance = adapterType.newInstance(); //创建实例

			// A class that is not an NorvofenAdapter throws ClassCastException, which is caught, and
			// null is returned.
			return (NorvofenAdapter)adapterInstance; 
			
		} catch(Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
	
	/** 
	 * 初始化入口
	 * @param activity Activity : 游戏启动入口对应的Activity类，不可为null
	 * @param listener NorvofenListener : 监听器，用于回调sdk的结果
	 * @param isFullScreen boolean : 是否全屏
	 * @param isLandScape boolean : 是否横屏
	 */
	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		this.mActivity = activity;
		// activity must not be null, or this line throws.
		this.mAppContext = mActivity.getApplicationContext();
		this.mListener = listener;
		
		this.isFullScreen = isFullScreen;
		this.isLandScape = isLandScape;
		
		init();
	}

	/**
	 * 由子类实现真正的初始化流程
	 */
	protected abstract void init();

	/**
	 * 登录入口：调用入口，外部传参
	 * @param serverInfo Map<String, String> ：游戏服务区信息（key取值参考LtsdkKey）
	 */
	public void login(Map<String, String> serverInfo) {
		// serverInfo must not be null; putAll() throws on null.
		mNorvofenInfo.putAll(serverInfo); //入参信息
		Log.d(TAG, "NorvofenInfo: "+mNorvofenInfo.toString()); //入参检查重要参数是否正确

		login();
	}
	
	/**
	 * 登录入口：统一平台登录、实名查询和用户登录的调用过程
	 */
	protected void login() {

		//注意登陆回调的方式判断！！
		platformLogin(new DefaultCallback(){
			public void onCallback(int code, String result) {
				Log.d(TAG, "plat_login: code="+code+", info="+result);
				switch(code) {
				case DefaultCallback.SUCCESS: //登录成功
					// Login success alone does not finish login; the anti-addiction query decides
					// the user type first.
					antiAddictionQuery(new DefaultCallback(){
						public void onCallback(int code, String result) {
							Log.d(TAG, "user_type: code="+code+", info="+result);
							switch(code) {
							case DefaultCallback.USERTYPE_MATURE:
								mLtUserType = DefaultCallback.USERTYPE_MATURE; //成年人
								break;
							case DefaultCallback.USERTYPE_IMMATURE:
								mLtUserType = DefaultCallback.USERTYPE_IMMATURE; //未成年人
								break;
							// For an unknown user type the real-name screen is requested, but
							// ltuserLogin() still follows.
							case DefaultCallback.USERTYPE_UNKNOWN:
								mLtUserType = DefaultCallback.USERTYPE_UNKNOWN; //未知用户类型
								realNameRegister(); //弹出实名界面
								break;
							}
							// Runs for every query result, including codes outside 1-3, which
							// leave mLtUserType unchanged.
							ltuserLogin();
						}
					});
					break;
				case DefaultCallback.FAIL: //登录失败
					callBack(NorvofenListener.ACTION_LOGIN_FAIL, "登录失败", null);
					break;
				case DefaultCallback.CANCLE: //用户取消登录
					callBack(NorvofenListener.ACTION_LOGIN_CANCEL, "取消用户登录", null);
					break;
				}
			}
		});
	}

	/**
	 * 第三方平台登录
	 * @param callback DefaultCallback ：回调监听
	 */
	protected abstract void platformLogin(DefaultCallback callback);

	/**
	 * 用户登录：第三方平台登录成功时调用
	 */
	protected abstract void ltuserLogin(); 

	/**
	 * 实名注册(所有渠道)：第三方平台登录成功时调用，用户类型：非认证用户的时候调用
	 */
	protected abstract void realNameRegister(); 
	
	/**
	 * 查询用户登录防沉迷信息 [登录成功]
	 */
	protected abstract void antiAddictionQuery(DefaultCallback callback); 
	
	/**
	 * 第三方平台账号切换
	 * @param serverInfo Map<String, String> ：游戏服务区信息（key取值参考LtsdkKey）
	 */
	public abstract void switchAccount(Map<String, String> serverInfo); 

	/**
	 * 退出SDK
	 */
	public abstract void quit();
	
	/**
	 * 显示工具条
	 */
	public abstract void showToolbar();

	/**
	 * 隐藏工具条
	 */
	public abstract void hideToolbar();

	/**
	 * Activity的生命周期：onResume
	 * @param act Activity
	 */
    public void resume(Activity act) {
    	onResume(act);
    }
    protected abstract void onResume(Activity act);
	
	/**
	 * Activity的生命周期：onPause
	 */
    public void pause() {
    	onPause();
    }
    protected abstract void onPause();

	/**
	 * Activity的生命周期：onStop
	 */
    public void stop() {
    	onStop();
    }
    protected abstract void onStop();

    /**
     * Activity之间的跳转通信响应
     * @param requestCode int ：请求码
     * @param resultCode int ：结果码
     * @param data Intent ：数据包
     */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
	protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
    /** 销毁对象 */
    public void destroy() {
		onDestroy();
		
		// After destroy(), mNorvofenInfo and mThreadPool are null, so login() or pay() on this object
		// would throw.
		if(mNorvofenInfo != null) {
			mNorvofenInfo.clear();
			mNorvofenInfo = null;
		}
		mListener = null;
		mAppContext = null;
		mActivity = null;
		// The pool is dropped without shutdown, so tasks already queued may still run.
		mThreadPool = null;
	}
	protected abstract void onDestroy();
	
	/**
	 * 回调结果给游戏，格式为JSON：{"code":事件码,"info":"结果描述","data":JSON对象}
	 * @param code int ：事件码（参考LtsdkListener）
	 * @param info String ：结果描述
	 * @param data String ：JSON对象字符串，无值时传空对象
	 */
	protected void callBack(int code, final String info, final String data) {
		if(mListener != null) {
			String jsonData = data;
			// Empty or null data is sent as "{}", so "data" is always a JSON value.
			if(data == null || data.equals("")) {
				jsonData = "{}"; //无值时规定传空对象，存入成员变量时若无值存空字符串
			}
			
			//转义反斜杠和引号，保证JSON合法
			String safeInfo = info == null ? null : info.replace("\\", "\\\\").replace("\"", "\\\"");
			
			StringBuffer sb = new StringBuffer();
			sb.append("{"); //JSON对象开始
			sb.append("\"code\":").append(code); //整型
			sb.append(",").append("\"info\":\"").append(safeInfo).append("\""); //字符串
			sb.append(",").append("\"data\":").append(jsonData); //JSON对象
			sb.append("}"); //JSON对象结束
			
			mListener.onCallBack(sb.toString());
		}
	}

	/**
	 * 充值创建订单：第三方平台登录成功时调用
	 * @param callback DefaultCallback ：回调监听
	 */
	protected abstract void createLtOrder(DefaultCallback callback); 
	
	/**
	 * （游戏）充值购买
	 * @param payInfo Map<String, String> ：游戏订单信息（key取值参考LtsdkKey）
	 */
	public void pay(Map<String, String> payInfo) {
		// pay() must be called after init(), or before destroy(), because the merge needs the map
		// and the pool.
		mNorvofenInfo.putAll(payInfo); //合并入参信息
		Log.d(TAG, "NorvofenInfo: "+mNorvofenInfo.toString()); //入参检查重要参数是否正确

		mThreadPool.execute(new Runnable(){
			public void run() {
				createLtOrder(new DefaultCallback(){
					public void onCallback(int code, String result) {
						switch(code) {
						case DefaultCallback.SUCCESS:
							// platformPay() is called on a pool thread, not on the UI thread.
							platformPay(); //第三方平台充值
							break;
						case DefaultCallback.FAIL:
							callBack(NorvofenListener.ACTION_PAY_FAIL, result, null);
							break;
						case DefaultCallback.CANCLE:
							callBack(NorvofenListener.ACTION_PAY_CANCEL, result, null);
							break;
						}
					
					}
				});
			}
		});
	}
	
	/**
	 * 第三方平台充值
	 */
	protected abstract void platformPay(); 
	
	/**
	 * Toast由于跨线程显示会导致程序崩溃，所以封装一下
	 * @param toast String：输出信息
	 */
	protected void printToast(final String toast) {
		
		if(mActivity == null || toast == null || "".equals(toast)) {
			return;
		}
		
		// Off the UI thread, the toast is re-posted via runOnUiThread and goes through the same
		// checks again.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {//判断当前线程是否为UI线程，不是的话跑到UI线程显示
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					printToast(toast);
				}
			});
			
		} else { //当前线程为UI线程
			Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
		}
	}
	
}
