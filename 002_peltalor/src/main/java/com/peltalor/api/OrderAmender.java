package com.peltalor.api;

/**
 * A parent order that handles the amendments and cancellations of its child orders itself,
 * instead of the order manager sending them to the exchange.
 */
public interface OrderAmender {

	/**
	 * Amends a child order of this order.
	 */
	public void amend(Order order, OrderAmendment amendment) throws OrderException;

	/**
	 * Cancels a child order of this order with the MiFID II details of the request.
	 */
	public void handleEvent(Order order, MiFID2Record record) throws OrderException;

	/**
	 * Cancels a child order of this order.
	 */
	public void cancel(Order order) throws OrderException;
}
