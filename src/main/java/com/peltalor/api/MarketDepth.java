package com.peltalor.api;

/**
 * Adds top-of-book sizes, order counts and open interest to a price.
 */
public interface MarketDepth extends Price
{
	/**
	* Return the best bid-side market depth
	*/
	public int getBidSize();
	
	/**
	* Return the best ask-side market depth
	*/
	public int getAskSize();

	/**
	* Return the top level number of orders from the bid side
	*/
	public int getBidCount();

	/**
	* Return the top level number of orders on the ask side
	*/
	public int getAskCount();

	/**
	* @return Open Interest
	*/
	public int getOpenInterest();

	
}
