package com.peltalor.api;

/**
 * PriceFeed represents the collection of markets, exchanges, and
 * traders that make up a unique price feed.
 *
 *
 */
public interface PriceFeed extends PriceFeedSource
{
    /**
     * This is the tag under which price feed output is logged.
     */
    public static final String LOGTAG = "priceFeed";

	/**
	 * Add a connection.
	 *
	 * @param connection
	 */
	public void	addConnection(ConnectionManager	connection);
	
	
    /**
     * Add an subscription manager to the lists in the Price Feed
     *
     * @param manager
     */
    public void addSubscriptionManager(SubscriptionManager manager);


	/**
	 * Add an exchange.
	 *
	 * @param e
	 */
	public void	addExchange(Exchange	e);

	/**
	 * Remove an exchange.
	 *
	 * @param e
	 */
	public void	removeExchange(Exchange	e);

	/**
	 * Add the topic
	 *
	 * @param topic
	 */
	public void	addTopic(Topic	topic);

    /**
     * Remove a subscription manager
     *
     * @param manager
     */
    public void removeSubscriptionManager(SubscriptionManager manager);

    /**
     * Remove the topic
     * @param topic
     */
    public void	removeTopic(Topic topic);

}
