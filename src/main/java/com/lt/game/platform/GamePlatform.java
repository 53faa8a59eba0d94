/*
 * Static bridge between native game code and the Norvofen SDK: login and account switch are posted
 * as message codes to GameEngine's handler, which needs GameEngine.onCreate to have run, while the
 * login result reaches native code through enterGame and the toolbar and auto-login talk to the
 * SDK directly.
 */
package com.lt.game.platform;

import android.util.Log;

import com.lt.game.sgcards.GameEngine;
import com.norvofen.union.Norvofen;

public class GamePlatform {

	public static void PlatformLogin() {
		GameEngine.sendGameMessage(GameEngine.MSG_NORVOFEN_LOGIN);
	}

	public static void platformReLogin() {

		GameEngine.sendGameMessage(GameEngine.MSG_NORVOFEN_SWITCHACCOUNT);
	}

	public static void PlatformLogout() {
	}

	public static void enterGame(String strResultJson) {
		nativePlatformEnterGame(strResultJson);
	}

	public static void postDataToUCServer(int eDataType, String roleName, int roleLevel, int zoneId, String zoneName){

	}

	public static native void nativePlatformEnterGame(String strResultJson);


	public static void DisplayFloatButton(int bDisplay) {
		// Only exactly 1 shows the toolbar; any other value hides it.
		if (bDisplay == 1) {
			Norvofen.getInstance().showToolbar();
		} else {
			Norvofen.getInstance().hideToolbar();
		}
	}
	
	public static void autoLoginInCover(){
		String useAutoLogin = Norvofen.getInstance().getConfig("lt_platformautologin", "false");
        // Only the exact string "true" turns auto-login on; an absent key falls back to "false".
        if("true".equals(useAutoLogin)){
        	Log.i("norvofen","开启平台自动登录");
        	PlatformLogin();
        }
	}

}
