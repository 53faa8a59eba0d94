/*
 * Stand-in for the UC game SDK (sign-in and billing): the orientation of the SDK's screens.
 */
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
