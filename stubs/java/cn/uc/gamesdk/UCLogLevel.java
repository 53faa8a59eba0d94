/*
 * Stand-in for the UC game SDK (sign-in and billing): the SDK's log level given to initSDK.
 */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
