/*
 * Stand-in for the UC game SDK (sign-in and billing): the SDK features a game turns on.
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {

	private boolean enablePayHistory;
	private boolean enableUserChange;

	public FeatureSwitch(boolean enablePayHistory, boolean enableUserChange) {
		this.enablePayHistory = enablePayHistory;
		this.enableUserChange = enableUserChange;
	}
}
