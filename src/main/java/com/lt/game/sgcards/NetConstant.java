/*
 * Holds server endpoint strings; the three derived ones are fixed from MAIN_URL at class
 * initialization.
 */
package com.lt.game.sgcards;

public class NetConstant {
	public static String MAIN_URL = "http://gamedata.example/sanguohot/";

	public static String VERSION_URL = MAIN_URL + "version.php";
	public static String APK_URL = MAIN_URL + "apk.php";
	public static String INFO_URL = MAIN_URL + "res.php?reqType=";
	
}
