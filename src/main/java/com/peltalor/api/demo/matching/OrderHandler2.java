package com.peltalor.api.demo.matching;

import com.peltalor.api.demo.DemoOrder;

/**
 * Chosen by OrderRouter2 based on the order type id.
 */
public interface OrderHandler2
{
	/**
	 * Matches the order against the opposite side of the market.
	 * 
	 * @return the price level the order now rests at, or null if it does not
	 *         rest in the book
	 */
	PriceLevel match(DemoOrder order, MatchingMarket market);
}
