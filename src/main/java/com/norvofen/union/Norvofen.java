/*
 * Provides the game-facing entry point: a lazily created single instance that, after init(),
 * forwards login, payment, toolbar and lifecycle calls to a platform adapter chosen by
 * NorvofenAdapter.create() from the access_platform config. Until init() finds an adapter, and
 * again after destroy(), those forwarding methods only log. startLogo() works on its own: it reads
 * logo settings from config and schedules show and end callbacks on the main thread.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;

/**
 * 获取唯一实例: getInstance()
 * 对象初始化: init()
 * 对象销毁: destroy()
 */
public class Norvofen {
	private static final String TAG = "Norvofen";
	private static final String VERSION = "v2.0.0";
	
	private static Norvofen mInstance = null;
	private Context mAppContext = null;
	private NorvofenAdapter mAdapter = null;

	private Norvofen() {
		Log.d(TAG, ">>>>>>>> 示例计费聚合SDK，版本："+VERSION+" <<<<<<<<");
	}
	
	/**
	 * 获取唯一实例: 获取对象后必须调用init()方法初始化，销毁对象时调用destroy()方法
	 * @return Norvofen：对象实例
	 */
	public static Norvofen getInstance() {
		// After destroy() sets mInstance to null, the next call here builds a fresh object with no
		// adapter, so init() must run again.
		if(mInstance == null) {
			mInstance = new Norvofen();
		}
		return mInstance;
	}
	
	/**
	 * 启动LOGO封面，如果有SDK配置则展示SDK配置的封面，否则跳过封面展示直接回调
	 * @param activity Activity 调用对象
	 * @param callback LogoCallBack 回调监听，异步回调
	 */
	public void startLogo(final Activity activity, final LogoCallBack callback) {

		Log.d(TAG, ">> startLogo()");
		
		/*获取配置参数*/
		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");
		
		/*比较参数是否正常*/
		if("".equals(name) || "".equals(bgcolor) || "".equals(showtime) || !bgcolor.startsWith("#")) {
			Log.d(TAG, "无需展示Logo");
			callback.endLogo(); //直接回调
			return;
		}
		
		try {
			/*分解参数定义*/
			name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", ""); //去除后缀保留文件名
			// getIdentifier() yields 0 when no drawable of that name exists, and the check below
			// turns that into an immediate endLogo().
			final int logoImg = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()); //动态获取资源ID
			// Parsed as long and then cast so that full ARGB values fit: "#ffffffff" gives
			// 0xffffffff, which casts to int -1, opaque white.
			final int logoBgcolor = (int)Long.parseLong(bgcolor.substring(1), 16); //字符转16进制
			final int logoShowtime = Integer.parseInt(showtime); //字符转10进制
			
			if(logoImg <= 0 || logoShowtime <= 0) {
				Log.d(TAG, "无需展示Logo");
				callback.endLogo(); //直接回调
				return;
			}
			
			/*动态定时回调*/
			Handler handler = new Handler(Looper.getMainLooper()); //获取主线程句柄
			// Both tasks go to the main looper, and the zero-delay show is queued first. So
			// showLogo() always runs before endLogo(), which fires logoShowtime ms later (3000 by
			// default).
			handler.postDelayed(new Runnable() { //启动定时器
				public void run() {
					Log.d(TAG, "展示Logo封面");
					callback.showLogo(logoImg, logoBgcolor); //展示封面
				}
			}, 0);	
			handler.postDelayed(new Runnable() { //启动定时器
				public void run() {
					Log.d(TAG, "关闭Logo封面");
					callback.endLogo(); //关闭封面
				}
			}, logoShowtime); //设置展示时间
			
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
			e.printStackTrace();
			
			Log.d(TAG, "无需展示Logo");
			callback.endLogo(); //直接回调
			return;
		}	
	}
	
	/**
	 * 初始化SDK: 相当于构造函数，不要在构造函数里初始化参数，而应该放到Init()里
	 * @param activity Activity
	 * @param listener NorvofenListener
	 * @param isFullScreen boolean：启动界面是否全屏
	 * @param isLandScape boolean：启动界面是否横屏
	 */
	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		
		Log.d(TAG, ">> init()");

		mAppContext = activity.getApplicationContext();
		// A repeated init() keeps the existing adapter but runs its init() again with the new
		// activity and listener.
		if(mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext); //动态创建LtsdkAdapter子类
		}
		// create() returns null for an empty access_platform or for a class that cannot be loaded;
		// every forwarding method then does nothing.
		if(mAdapter != null) {
			mAdapter.init(activity, listener, isFullScreen, isLandScape);
		}
	}

	/**
	 * 登录操作
	 * @param serverInfo Map<String, String> ：游戏服务区信息（key取值参考LtsdkKey）
	 */
	public void login(Map<String, String> serverInfo) {
		
		Log.d(TAG, ">> login()");
		
		if(mAdapter != null) {
			mAdapter.login(serverInfo);
		}
	}

	/**
	 * 切换账号
	 * @param serverInfo Map<String, String> ：游戏服务区信息（key取值参考LtsdkKey）
	 */
	public void switchAccount(Map<String, String> serverInfo) {
		
		Log.d(TAG, ">> switchAccount()");
		
		if(mAdapter != null) {
			mAdapter.switchAccount(serverInfo); 
		}
	}

	/**
	 * 退出游戏
	 */
	public void quit() {
		
		Log.d(TAG, ">> quit()");
		
		if(mAdapter != null) {
			mAdapter.quit();
		}
	}

	/**
	 * 显示工具条
	 */
	public void showToolbar() {
		
		Log.d(TAG, ">> showToolbar()");
		
		if(mAdapter != null) {
			mAdapter.showToolbar();
		}
	}

	/**
	 * 隐藏工具条
	 */
	public void hideToolbar() {
		
		Log.d(TAG, ">> hideToolbar()");
		
		if(mAdapter != null) {
			mAdapter.hideToolbar();
		}
	}

	/**
	 * （游戏）充值购买
	 * @param payInfo Map<String, String> ：游戏订单信息（key取值参考LtsdkKey）
	 */
	public void pay(Map<String, String> payInfo) {

		Log.d(TAG, ">> pay()");
		
		if(mAdapter != null) {
			mAdapter.pay(payInfo);
		}
	}

	/**
	 * Activity的生命周期：onResume
	 * @param act Activity
	 */
	public void resume(Activity act) {
	
		Log.d(TAG, ">> resume()");
		
		if(mAdapter != null) {
			mAdapter.resume(act);
		}
	}

	/**
	 * Activity的生命周期：onPause
	 */
	public void pause() {
		
		Log.d(TAG, ">> pause()");
		
		if(mAdapter != null) {
			mAdapter.pause();
		}
	}

	/**
	 * Activity的生命周期：onStop
	 */
	public void stop() {
		
		Log.d(TAG, ">> stop()");
		
		if(mAdapter != null) {
			mAdapter.stop();
		}
	}

	/**
	 * 销毁SDK: 该对象在程序退出时才销毁，不能写在pause()和stop()里
	 */
	public void destroy() {
		
		Log.d(TAG, ">> destroy()");
		
		if(mAdapter != null) {
			mAdapter.destroy(); 
			mAdapter = null;
		}
		
		mAppContext = null;
		// Clearing the static field leaves callers that still hold this object with an instance
		// whose forwarding methods only log.
		mInstance = null;
		
		Log.d(TAG, "Norvofen destroy()");
	}

	/**
	 * Activity的各种通信回传，与Activity的onActivityResult()方法一样
	 * @param requestCode int ：请求码
	 * @param resultCode int ：结果码
	 * @param data Intent ：数据包
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(TAG, ">> activityResult()");
		
		if(mAdapter != null) {
			mAdapter.activityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 获取SDK配置参数
	 * @param name String ：参数名，注意大小写
	 * @param defval String ：默认值
	 * @return String ：获取参数值，若未获取到则为默认值
	 */
	public String getConfig(String name, String defval) {

		Log.d(TAG, ">> getConfig()");
		
		// Reads with the application context stored by init(), which is null before init() and
		// after destroy().
		return PropertyUtil.getConfig(mAppContext, name, defval);
	}

}
