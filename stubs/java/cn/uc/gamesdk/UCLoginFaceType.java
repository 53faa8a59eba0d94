/*
 * Stand-in for the UC game SDK (sign-in and billing): the kind of login screen (setLoginUISwitch).
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
