/*
 * Stand-in for the UC game SDK (sign-in and billing): the SDK's order of a payment that went
 * through, handed to pay()'s listener.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {

	private String orderId;
	private float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}
}
