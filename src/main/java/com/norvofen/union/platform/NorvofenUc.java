/*
 * Connects the adapter's init, login, order, pay and quit steps to the UC game SDK. init registers
 * a logout listener, reads the cp and game ids from config and starts the SDK; platformLogin can
 * only start an SDK login after the init callback has returned code 0. A successful login stores
 * the session id, and ltuserLogin posts that id with the game id to the account server, keeps the
 * returned user id and reports role data to the SDK. createLtOrder fetches an order id from the
 * order server, and platformPay then passes that id to the SDK as the payment's custom info.
 * Several methods re-post themselves to the main thread when they are called from another thread.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.HttpUtil;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;

import org.json.JSONObject;

public class NorvofenUc extends NorvofenAdapter {
	
	private final static String NORVOFEN_LOGIN_URL = "http://netgame.example/accountuc_v3441/login";
	private final static String NORVOFEN_ORDER_URL = "http://feeplat.example/ucweb/ucorders.php";
	private final static String NORVOFEN_CALLBACK_URL = "http://feeplat.example/ucweb/ucwebcharge.php";

	/**
	 * Session id read from the SDK after a successful login. ltuserLogin will not run while it is
	 * null.
	 */
	private String mSid;
	/**
	 * Platform user id, taken from platform_data in the account server's reply.
	 */
	private String mUcid;
	/**
	 * User id returned by the account server. Null means no user is logged in; createLtOrder
	 * checks this, and SDK logout and switchAccount reset it.
	 */
	private String mLtUserId = null;
	/**
	 * Stays 0 until createLtOrder reads an order id. platformPay sends it as the payment's custom
	 * info.
	 */
	private long mLtOrderId = 0;
	/**
	 * Only the init callback sets this, and only for code 0. While it is false, platformLogin
	 * reports the SDK as not initialised.
	 */
	private boolean isInitSuccess = false;
	/**
	 * init fills both ids from config, and each defaults to 0. A game id of 0 makes ltuserLogin
	 * fail.
	 */
	private int mCpId = 0;
	private int mGameId = 0;

	@Override
	public void antiAddictionQuery(DefaultCallback callback) {
		// Always reports an adult user and does no lookup.
		callback.onCallback(DefaultCallback.USERTYPE_MATURE, "成年用户");
	}

	@Override
	public void realNameRegister() {
		// No registration takes place here; the call is only logged.
		Log.d("NorvofenAdapter", "用户实名认证");
	}

	@Override
	protected void init() {
		try{
			// The logout listener is registered before initSDK. Status -10 runs init again, and
			// status 0 clears the user id and removes the float button. A null-listener exception
			// at this point is ignored.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {  
			    @Override  
			    public void callback(int statuscode, String data) {  
			         
			        if(statuscode==-10){ //如果初始化失败，则重新初始化sdk  
			            init();  
			        }  
			         
			        if(statuscode==0){  
			            mLtUserId = null;
			 			
			            ucSdkDestoryFloatButton();
			        }  
			    }  
			});
		}catch (UCCallbackListenerNullException e) {
		}
	
		// These parses happen outside the try block, so a config value that is not a number throws
		// before the SDK is started.
		mCpId = Integer.parseInt(PropertyUtil.getConfig(mAppContext, "uc_cpid", "0"));
		mGameId = Integer.parseInt(PropertyUtil.getConfig(mAppContext, "uc_gameid", "0"));
		try {
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(mCpId);
			gpi.setGameId(mGameId);
			gpi.setServerId(0);
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));
			
			UCOrientation orientation = isLandScape ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT;
			UCGameSDK.defaultSDK().setOrientation(orientation);
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			// The result arrives later through the callback. Code 0 marks the adapter ready, and
			// any other code reports init failure.
			UCGameSDK.defaultSDK().initSDK(mActivity, UCLogLevel.DEBUG,
					false, gpi, new UCCallbackListener<String>() {

						@Override
						public void callback(int code, String msg) {
							switch (code) {
							case 0:
								isInitSuccess = true;
								callBack(NorvofenListener.ACTION_INIT_SUCCESS, "初始化成功", null);
								break;
							default:
								callBack(NorvofenListener.ACTION_INIT_FAIL, "初始化失败", null);
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e1) {
			e1.printStackTrace();
			callBack(NorvofenListener.ACTION_INIT_FAIL, "初始化失败", null);
		} catch (Exception e1) {
			e1.printStackTrace();
			callBack(NorvofenListener.ACTION_INIT_FAIL, "初始化失败", null);
		}
	}

	@Override
	protected void platformLogin(final DefaultCallback listener) {
		// When called from another thread the method re-posts itself and returns, so the SDK login
		// always starts on the main thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) { // 判断是否为主线程
			this.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					platformLogin(listener);
				}
			});
			return;
		}
		if (isInitSuccess) {
			try {
				UCGameSDK.defaultSDK().login(this.mActivity,
						new UCCallbackListener<String>() {
							@Override
							public void callback(int code, String msg) {
								if (code == 0) {
									// ltuserLogin sends this session id to the account server. The
									// float button is created and shown before the listener is
									// told of success.
									mSid = UCGameSDK.defaultSDK().getSid();
									
									ucSdkCreateFloatButton();
									ucSdkShowFloatButton();
									
									listener.onCallback(DefaultCallback.SUCCESS, "登录成功");
								} else if (code == -10) {
									listener.onCallback(DefaultCallback.FAIL, "未初始化");
								} else {
									listener.onCallback(DefaultCallback.FAIL, "登录失败");
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				listener.onCallback(DefaultCallback.FAIL, "登录失败");
			}
		} else {
			listener.onCallback(DefaultCallback.FAIL, "未初始化");
		}

	}

	@Override
	protected void ltuserLogin() {
		// Needs a platform session and a configured game id. The request runs on the thread pool,
		// so the results reach callBack from a worker thread.
		if (mSid == null || mGameId == 0) {
			callBack(NorvofenListener.ACTION_LOGIN_FAIL, "请先登录", null);
		} else {
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					// Sent as form fields, e.g. sid=abc and game_id=123.
					final String[] data = {
							"sid=" + mSid,
							"game_id=" + mGameId 
						};
					String userData = HttpUtil.sendPost(NORVOFEN_LOGIN_URL, data, "UTF-8");
					JSONObject userJson;
					try {
						userJson = new JSONObject(userData);
						int status = userJson.getInt("status");
						String msg = userJson.getString("msg");
						// Only status 1 counts as success. A missing key or a body that is not
						// JSON throws, and the exception message is reported as a login failure.
						switch (status) {
						case 1:
							JSONObject contentJson = userJson.getJSONObject("content");
							mLtUserId = contentJson.getString("uid");
							// Adds user_type to the content object so that the JSON passed to the
							// listener carries it.
							contentJson.put("user_type", mLtUserType);
							
							JSONObject platformData = userJson.getJSONObject("platform_data");
							mUcid = platformData.getString("platform_uid");
							String nickName = platformData.getString("platform_uname");
							// The platform fields have already been read, so they are taken out of
							// the JSON before it goes to the listener.
							userJson.remove("platform_data");
							
							Log.d("NorvofenAdapter", "星辰用户ID: "+mLtUserId);
							Log.d("NorvofenAdapter", "UC用户ID: "+mUcid);
							Log.d("NorvofenAdapter", "UC用户昵称: "+nickName);
							
							callBack(NorvofenListener.ACTION_LOGIN_SUCCESS, "登录成功", userJson.toString());
							// Role data is submitted only after success has been reported.
							ucSdkSubmitExtendData();
							break;
						default:
							Log.d("NorvofenAdapter", "星辰用户登录失败，" + msg);
							callBack(NorvofenListener.ACTION_LOGIN_FAIL, "登录失败", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack(NorvofenListener.ACTION_LOGIN_FAIL, "登录失败，Exception: " + e.getMessage(), null);
					}
				}
			});
		}
	}

	/**
	 * Sends zone and role to the SDK. The user id serves as both role id and role name, the level
	 * is fixed at 1, and the zone id and alias come from the server info map. JSON errors are only
	 * printed.
	 */
	private void ucSdkSubmitExtendData(){
		UCGameSDK.defaultSDK().notifyZone(mNorvofenInfo.get("LtInstantAlias"),
				mLtUserId, mLtUserId);

		try {
			// 提交游戏扩展数据并上送角色信息
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", mLtUserId);//角色ID
			jsonExData.put("roleName", mLtUserId);//角色名称
			jsonExData.put("roleLevel", 1);//角色等级
			jsonExData.put("zoneId", mNorvofenInfo.get("LtInstantId"));//区服id
			jsonExData.put("zoneName", mNorvofenInfo.get("LtInstantAlias"));//区服名称
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole",
					jsonExData);
			Log.d("NorvofenAdapter", "提交游戏扩展数据："+jsonExData.toString());
			} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void switchAccount(Map<String, String> serverInfo) {
		// A null-listener exception from logout is ignored. The user id is cleared before login
		// starts again with the new server info.
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
		}
		mLtUserId = null;
		login(serverInfo);
	}
	
	@Override
	public void quit() {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) { // 判断是否为主线程
			this.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					quit();
				}
			});
			return;
		}
		// Code -703 reports a cancel. Code -702 removes the float button, reports success,
		// finishes the activity and ends the process. Any other code gives no callback.
		UCGameSDK.defaultSDK().exitSDK(mActivity, new UCCallbackListener<String>() {

			@Override
			public void callback(int code, String msg) {
				if (-703 == code) {
					callBack(NorvofenListener.ACTION_QUIT_CANCEL, "退出取消", null);
				} else if (-702 == code) {
					ucSdkDestoryFloatButton();
					
					callBack(NorvofenListener.ACTION_QUIT_SUCCESS, "退出成功", null);
					mActivity.finish();
					System.exit(0);
				}
			}
		});
	}

	@Override
	public void showToolbar() {
		// Both toolbar calls only log and show a toast on the main thread; neither makes an SDK
		// call.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) { // 判断是否为主线程
			this.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					showToolbar();
				}
			});
			return;
		}
		Log.d("NorvofenAdapter", "showToolbar()");
		Toast.makeText(mAppContext, "显示工具条", Toast.LENGTH_LONG).show();
	}

	@Override
	public void hideToolbar() {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) { // 判断是否为主线程
			this.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					hideToolbar();
				}
			});
			return;
		}
		Log.d("NorvofenAdapter", "hideToolbar()");
		Toast.makeText(mAppContext, "隐藏工具条", Toast.LENGTH_LONG).show();
	}

	/**
	 * The lifecycle hooks below do no SDK work, apart from onDestroy.
	 */
	@Override
	protected void onResume(Activity act) {
	}

	@Override
	protected void onStop() {
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		Log.d("NorvofenAdapter", "onDestroy()");
		// Removes the float button directly, without the main-thread check that
		// ucSdkDestoryFloatButton makes.
		UCGameSDK.defaultSDK().destoryFloatButton(mActivity);
	}

	@Override
	protected void createLtOrder(DefaultCallback listener) {
		// ltuserLogin must have set the user id first.
		if (mLtUserId == null) {
			listener.onCallback(DefaultCallback.FAIL, "请先登录");
		} else {
			final String[] data = {
					"userid=" + mLtUserId,
					"appId=" + mNorvofenInfo.get("LtAppId"),
					"instantid=" + mNorvofenInfo.get("LtInstantId"),
					"reserve=" + mNorvofenInfo.get("LtReserve")
				};
			
			// The POST runs on the calling thread; unlike ltuserLogin, it does not use the pool.
			String rdata = HttpUtil.sendPost(NORVOFEN_ORDER_URL, data, "UTF-8");
			try {
				JSONObject orderJson = new JSONObject(rdata);
				mLtOrderId = orderJson.getLong("orderId");
				
				
				Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
				Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
				
				// An order id of 0 or less counts as failure. A reply without orderId throws and
				// is also reported as failure.
				if (mLtOrderId > 0) {
					listener.onCallback(DefaultCallback.SUCCESS, "订单创建成功");
				} else {
					listener.onCallback(DefaultCallback.FAIL, "订单创建失败, orderid=0");
				}
				
			} catch (Exception e) {
				listener.onCallback(DefaultCallback.FAIL, "订单创建失败，Exception: " + e.getMessage());
			}
		}
	}

	@Override
	protected void platformPay() {

		PaymentInfo pInfo = new PaymentInfo();
		// Carries the order id from createLtOrder, which is 0 if no order was created.
		pInfo.setCustomInfo(mLtOrderId + "");// 设置扩展参数
		pInfo.setRoleId(mNorvofenInfo.get("RoleId"));// 设置游戏角色Id
		pInfo.setRoleName(mNorvofenInfo.get("RoleName"));// 设置游戏角色名字
		pInfo.setGrade(mNorvofenInfo.get("RoleLevel"));// 设置游戏角色等级
		pInfo.setNotifyUrl(NORVOFEN_CALLBACK_URL);//应用的自定义回调地址

		// 金额以分为单位传入，转换为元
		float money = Float.parseFloat(mNorvofenInfo.get("MoneyAmount")) / 100f;
		pInfo.setAmount(money);// 设置充值金额
		
		try {
			// Status -10 maps to fail, 0 to success and -500 to cancel. Any other status gives no
			// callback.
			UCGameSDK.defaultSDK().pay(mAppContext, pInfo,
					new UCCallbackListener<OrderInfo>() {

						@Override
						public void callback(int statuscode, OrderInfo orderInfo) {

							if (statuscode == -10) {

								callBack(NorvofenListener.ACTION_PAY_FAIL, "未初始化", null);
							}

							if (statuscode == 0) {

								callBack(NorvofenListener.ACTION_PAY_SUCCESS, "充值成功", null);
							}

							if (statuscode == -500) {

								callBack(NorvofenListener.ACTION_PAY_CANCEL, "充值取消", null);
							}

						}
					});
		} catch (UCCallbackListenerNullException e) {
			callBack(NorvofenListener.ACTION_PAY_FAIL, "充值失败，" + e.getMessage(), null);
		}
	}

	
	/**
	 * Creates the float button on the main thread. Its status callback does nothing, and errors
	 * are only printed.
	 */
	private void ucSdkCreateFloatButton(){
		if (Thread.currentThread() != Looper.getMainLooper().getThread()){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ucSdkCreateFloatButton();
				}
			});
			return;
		}
		
		try{

			UCGameSDK.defaultSDK().createFloatButton(mActivity,  
					new UCCallbackListener<String>() {  
						public void callback(int statuscode, String data) {

						}  
					});

		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows the button that ucSdkCreateFloatButton made; platformLogin calls the two in that
	 * order.
	 */
	private void ucSdkShowFloatButton(){
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					ucSdkShowFloatButton();
				}
			});
			return;
		}

		try{

			UCGameSDK.defaultSDK().showFloatButton(mActivity, 100.0,50.0,true);

		}catch (UCCallbackListenerNullException e) {  

			e.printStackTrace();  
		} 
		
	}
	/**
	 * Runs on the main thread and removes the float button. It is called on SDK logout and when
	 * quitting.
	 */
	private void ucSdkDestoryFloatButton(){  

		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					ucSdkDestoryFloatButton();
				}
			});
			return;
		}

		UCGameSDK.defaultSDK().destoryFloatButton(mActivity);

	}
}
