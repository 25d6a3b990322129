package com.peltalor.api.prism;

/**
 * Fetches relevant price data to allow supplying liquidity for a virtual strategy.
 */
public interface PriceFetcher {
	/**
	 * tells the pricefetcher to update the data, because something's changed that requires an update. 
	 */
	public void fetchData();
}
