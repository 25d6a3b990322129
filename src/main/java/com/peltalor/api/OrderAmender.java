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

	/**
	 * Sends a child order of this order to the market again; a parent that does not take this
	 * over refuses it.
	 */
	public default void reset(Order order) throws OrderException {
		// The message comes from the api_resources bundle; if the bundle or the
		// ErrorCannotSendToMarket key is absent, getBundle or getString throws
		// MissingResourceException instead of OrderException.
		throw new OrderException(java.util.ResourceBundle.getBundle("com.peltalor.api.api_resources")
				.getString("ErrorCannotSendToMarket"));
	}
}
