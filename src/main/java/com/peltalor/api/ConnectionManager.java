package com.peltalor.api;

/**
 * What a price feed connection needs from the session it delivers to: the session itself, the
 * tradables it subscribes for, and a place for the exchange texts the price server sends.
 */
public interface ConnectionManager {

	/**
	 * The session this connection delivers to.
	 */
	Session getSession();

	/** @return the user name the price feed logs in with */
	String getUsername();

	/** @return the password the price feed logs in with */
	String getPassword();

	/**
	 * @param key the subscription name, "exchange/commodity/contract"
	 * @return the tradable subscribed under that name, null when none
	 */
	SubscriptionManager getSubscriptions(String key);

	/**
	 * Keeps the latest session text the price server sent for an exchange.
	 */
	void putSetting(String exchange, String text);
}
