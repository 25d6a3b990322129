package com.peltalor.api;

/**
 * Interface to representation of a future.
 */
public interface Future extends TradableMarker {

	/**
	 * The 'subtypes' of a future
	 *
	 */
	enum SubType {
		/**
		 * Two ways a future can be settled.
		 */
		CASH_SETTLED,
		PHYSICALLY_SETTLED
	}
}
