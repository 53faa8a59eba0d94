/*
 * Stand-in for the ShareSDK for Cocos2d-x Java bridge (cn.sharesdk.ShareSDKUtils): prepare() only.
 * The stand-in shares nothing, so there is nothing for it to prepare.
 */
package cn.sharesdk;

public class ShareSDKUtils {

	public static void prepare() {
	}
}
