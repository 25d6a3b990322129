package com.peltalor.api;

/**
 * Interface to representation of a currency
 */
public interface Currency extends Expirable {
	/**
	 * Expiry status and change listeners come from Expirable.
	 */
	String getName();
	
	/**
	 * Returns the exchange rate of this currency.
	 * @return the exchange rate
	 */
	double getExchangeRate();
	
}
