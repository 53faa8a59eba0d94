/*
 * Stand-in for the UC game SDK (sign-in and billing): the listener its calls answer through.
 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {

	void callback(int statuscode, T data);
}
