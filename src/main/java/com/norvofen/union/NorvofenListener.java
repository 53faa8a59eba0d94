package com.norvofen.union;

/** 
 * SDK事件监听 
 */ 
public interface NorvofenListener { 
    /** 初始化成功 */
    public static final int ACTION_INIT_SUCCESS = 100; 
    /** 初始化失败 */
    public static final int ACTION_INIT_FAIL = 101; 

    /** 登录成功 */
    public static final int ACTION_LOGIN_SUCCESS = 110; 
    /** 登录失败 */
    public static final int ACTION_LOGIN_FAIL = 111; 
    /** 用户取消登录 */
    public static final int ACTION_LOGIN_CANCEL = 112; 

    /** 账号切换成功 */
    public static final int ACTION_PLATFORMACCOUNTSWITCH_SUCCESS = 120; 
    /** 账号切换失败 */
    public static final int ACTION_PLATFORMACCOUNTSWITCH_FAIL = 121; 
    /** 用户取消账号切换 */
    public static final int ACTION_PLATFORMACCOUNTSWITCH_CANCEL = 122; 

    /** 退出成功 */
    public static final int ACTION_QUIT_SUCCESS = 130; 
    /** 退出失败 */
    public static final int ACTION_QUIT_FAIL = 131; 
    /** 用户取消退出 */
    public static final int ACTION_QUIT_CANCEL = 132; 

    /** 支付成功 */
    public static final int ACTION_PAY_SUCCESS = 140; 
    /** 支付失败 */
    public static final int ACTION_PAY_FAIL = 141; 
    /** 用户取消支付 */
    public static final int ACTION_PAY_CANCEL = 142; 
    /** 游戏自行充值 */
    public static final int ACTION_PAY_NOW = 143; 
    

    /**
     * 用户专用：
     * 04.01登录游戏-antiAddictionQuery-code=USERTYPE_IMMATURE
     * 实名验证时回传用户类型给游戏
     */
    //成年人
	public static final int USERTYPE_MATURE = 1;
	//未成年人
	public static final int USERTYPE_IMMATURE = 2;
	//未知用户类型
	public static final int USERTYPE_UNKNOWN = 3;
	//定义退出类型【自定义】
	public static final int ACTION_QUIT_CUSTOM = 133;

	/**
	 * Receives the JSON string built by NorvofenAdapter.callBack(), with "code" holding one of the
	 * ACTION_ values.
	 */
	public void onCallBack(String result);
}
