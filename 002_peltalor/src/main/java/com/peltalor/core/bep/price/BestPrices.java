/*
 * Holds the best bid, ask, last trade, high and low; volume carries the latest trade timestamp.
 */
package com.peltalor.core.bep.price;

public class BestPrices {
	public PriceLevel bestBid = new PriceLevel();
	public PriceLevel bestAsk = new PriceLevel();
	public PriceLevel lastTrade = new PriceLevel();
	public PriceLevel high = new PriceLevel();
	public PriceLevel low = new PriceLevel();
	protected long volume;
}
