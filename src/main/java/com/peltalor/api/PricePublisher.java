package com.peltalor.api;

/**
 * PricePublishers stream pricing information to any {@link PriceFeed} that implements the PriceListener interface.
 *
 */
public interface PricePublisher extends PriceConnector {
    /**
     * Tag used to label log output from price publishers.
     */
    static final String LOGTAG = "pricePublisher";
	
    /**
	 * Publishes the current prices of t. This is needed when it is assumed that the prices
	 * published are only those that are changed within the price repository and that therefore
	 * data on sometimes vital prices is lost when they occur out of the blue at once.<br>
	 * Further example: multipe single today prices can change and crossings can occur where
	 * the crossing bid/offer prices are the latest/today. When other/new prices come in 
	 * the crossed prices are nog sent anyway anymore which triggers all clients to show
	 * completely different data.
	 *
	 * @param t the Tradable whose prices are published
	 */
	public void publishPrices(Tradable t);
    /**
     * Publish the supplied price changes.
     * @param pe the changed prices
     */
    public void publishPrices(PriceEvent pe);
}
