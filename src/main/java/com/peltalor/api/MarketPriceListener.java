package com.peltalor.api;

/**
 * Price listener that can report whether it currently wants prices for a given tradable.
 */
public interface MarketPriceListener extends PriceListener { 
	/**
	 * @param tradable
	 * @return boolean -- true if for the moment listening to the tradable.
	 */
	public boolean isListeningTo( Tradable tradable );
}
