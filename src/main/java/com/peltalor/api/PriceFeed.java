package com.peltalor.api;

/**
 * The interface for a generic price feed - an object which provides a stream of Priceable
 * objects for subscribers 
 *
 */
public interface PriceFeed extends PriceConnector {
	/**
	 * Tag used to label log output from price feeds.
	 */
	static final String LOGTAG = "priceFeed";
	
    /**
     * Set the price subscription manager.
     * @param priceSubscriptionManager the subscription manager
     */
    void setPriceSubscriptionManager(final PriceSubscriptionManager priceSubscriptionManager);

    /**
     * Subscribes to the top-of-book prices of one Priceable. Depth and market below are separate
     * subscriptions with their own unsubscribe calls.
     */
    void subscribe(Priceable pf);
    void subscribeDepth(Priceable pf);
    void subscribeMarket(Priceable pf);
    /**
     * Exchange subscriptions are separate from Priceable subscriptions and from broadcast
     * subscriptions.
     */
    public void subscribeExchange(Exchange pf);
    public void unsubscribeExchange(Exchange pf);

	/**
	 * Subscribe to a particular commodity (all tradables on the Commodity)
	 * @param c the Commodity to subscribe
	 */
	void subscribeMarket(Commodity c);

    /**
     * Broadcast messages for an exchange have their own subscription pair.
     */
    void subscribeToBroadcasts(Exchange pf);
    void unsubscribeFromBroadcasts(Exchange pf);

	/**
	 * Each unsubscribe call matches the subscribe call of the same kind.
	 */
	void unsubscribe(Priceable pf);
	void unsubscribeDepth(Priceable pf);
	void unsubscribeMarket(Priceable pf);

	/**
	 * unsubscribe to a particular commodity (all tradables on the Commodity)
	 * @param c the Commodity to unsubscribe
	 */
	void unsubscribeMarket(Commodity c);


	/**
	 * Blank the prices - the prices on the books are declared invalid (market halted for example) 
	 * Blanking is a volatile event - therefore is does not affect the connector state, but will 
	 * immediately blank all prices on all connected Tradables
	 * @param blanking true: setPrice values are invalid, false for normal operation
	 */	
	public void setPriceBlankingFlag(boolean blanking);

	/*
	 * The same members under the names the STAS client session, the session server and the PDD
	 * feed use; an implementation gives one name of each pair.
	 */

	public default void setEnvironment(com.peltalor.util.EnvironmentType environment) throws IllegalStateException, java.io.IOException {
		connect(environment);
	}

	@Override
	public default void connect(com.peltalor.util.EnvironmentType environment) throws IllegalStateException, java.io.IOException {
		setEnvironment(environment);
	}

	public default void stop() {
		disconnect();
	}

	@Override
	public default void disconnect() {
		stop();
	}

	public default int getStatus() {
		return getLinkState();
	}

	@Override
	public default int getLinkState() {
		return getStatus();
	}

	public default String[] getSourceNames() {
		return getAddresses();
	}

	@Override
	public default String[] getAddresses() {
		return getSourceNames();
	}

	/**
	 * Hands the feed the session's order connection; a feed of its own connection ignores it.
	 */
	public default void attach(ConnectionManager connectionManager) throws IllegalStateException {
	}

	/**
	 * Subscribes the prices of a subscription manager (a tradable) under its subscription name.
	 */
	public default void subscribe(SubscriptionManager subscriptionManager) {
	}

	public default void unsubscribe(SubscriptionManager subscriptionManager) {
	}

	/**
	 * Subscribes the market's (commodity's) broadcasts.
	 */
	public default void addListener(Market market) {
	}

	public default void removeListener(Market market) {
	}
}
