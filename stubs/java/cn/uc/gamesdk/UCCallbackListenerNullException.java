/*
 * Stand-in for the UC game SDK (sign-in and billing): thrown when a call that answers through a
 * listener has none.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String msg) {
		super(msg);
	}
}
