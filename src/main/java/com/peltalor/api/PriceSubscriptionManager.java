package com.peltalor.api;

/**
 * Allows for association between a subscribable ID (see {@link Subscribable}) and a Priceable within
 * the application, allowing Price Messages to be received from external pricefeeds
 * 
 * External Server Connectors should use this to forward pricing information into the system
 */

public interface PriceSubscriptionManager {

	/**
	 * Looks up the Priceable linked to a subscribable id taken from an external feed.
	 */
	public Priceable getPriceable(String id);

	public String getApiVersion();
	public String getApiUser();
	
	/**
	 * Passes a raw message from a named exchange to the application.
	 */
	public void handleExchangeMessage(String exchangeName, String message);


    public Session getCurrentSession();
}
