package com.norvofen.union;

/** 
* SDK入参信息定义
*/ 
public class NorvofenKey {
	/**
	 * 公共
	 */
	public static final String LtReserve       = "LtReserve";           //SDK打点：操作跟踪编码
	public static final String LtAppId         = "LtAppId";             //SDK应用ID，可选
	/**
	 * 角色相关
	 */
    public static final String RoleId          = "RoleId";              //角色编号：04.05 退出游戏（必传）
    /**
     * Values are keys in the serverInfo/payInfo maps; the numbered tags name the calls that
     * require them.
     */
    public static final String RoleName        = "RoleName";            //角色名称：04.01 登录游戏（必传）， 04.06 充值购买（必传）， 04.07 角色等级/VIP等级变化（必传） 
    public static final String RoleLevel       = "RoleLevel";           //角色等级：04.01 登录游戏（必传）， 04.05 退出游戏（必传），04.07 角色等级/VIP等级变化（必传）。如无取值为“”
	/**
	 *游戏订单相关
	 */
    public static final String ProductId       = "ProductId";           //商品编号：04.06 充值购买（必传）
    public static final String ProductName     = "ProductName";         //商品名称：04.06 充值购买（必传）
    public static final String ProductDescript = "ProductDescript";     //商品描述：04.06 充值购买（必传）
    /**
     * Amount is in fen (cents), e.g. "600" means 6.00.
     */
    public static final String MoneyAmount     = "MoneyAmount";         //金额分：04.06 充值购买（必传） 单位分
    /**
	 *游戏扩展参数
	 */ 
    public static final String AppExt1         = "AppExt1";             //游戏扩展参数1：支持（小于64byte）
    /**
     * Each extension value must stay under 64 bytes.
     */
    public static final String AppExt2         = "AppExt2";             //游戏扩展参数2：支持（小于64byte）
	/**
	 *其他参数，如无配置可不传
	 */ 
    public static final String AppName         = "AppName";             //游戏名称：如无则默认读取Manifest中的<application>的android:label
    public static final String LtInstantId     = "LtInstantId";         //即用ID：后台注册的游戏专用ID，如无则默认读取Manifest中的<meta-data>的LtInstantId
    public static final String LtInstantAlias  = "LtInstantAlias";      //即用别名：后台注册的游戏专用别名，如无则默认读取Manifest中的<meta-data>的LtInstantAlias
}
