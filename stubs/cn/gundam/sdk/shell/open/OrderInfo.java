/*
 * Stand-in for the UC game SDK's order: the SDK's own order id and the amount; no pay way is
 * chosen, as the billing stand-in never takes a payment.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
	private final String orderId;
	private final double orderAmount;
	private int payWay;
	private String payWayName;

	public OrderInfo(String orderId, double orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}
}
