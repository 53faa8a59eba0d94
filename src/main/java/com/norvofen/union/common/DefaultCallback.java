/*
 * Result callback for platform steps: code holds SUCCESS, FAIL or CANCLE, or, for the
 * anti-addiction query, a USERTYPE_ value that reuses the numbers 1 to 3.
 */
package com.norvofen.union.common;

public interface DefaultCallback {
    public static final int SUCCESS   = 1;
    public static final int FAIL      = 2;
    public static final int CANCLE    = 3;
    
    public static final int USERTYPE_MATURE = 1; //成年人
	public static final int USERTYPE_IMMATURE = 2; //未成年人
	public static final int USERTYPE_UNKNOWN = 3; //未知用户类型


    /**
     * @param code 结果代码：1远程回调时成功，2远程回调时为失败，3远程回调时为用户取消
     * @param info 结果描述：用于保存函数的执行结果信息
     */
    public void onCallback(int code, String info);
}
