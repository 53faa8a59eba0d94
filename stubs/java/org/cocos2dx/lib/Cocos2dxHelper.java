/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: end() and terminateProcess().
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	/** Ends the engine's music and sound; the stand-in engine plays none, so nothing is left to end. */
	public static void end() {
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
