package com.peltalor.api;

/**
 * Represents a historical order event, querying for orders can return either
 * live order records or historical order records.
 * 
 */
public interface OrderHistoryRecord {
	/**
	 * Returns the index of the order within the stas data structure for the
	 * order
	 */
	public int stasIndex();

	/**
	 * Returns the order index within the Peltalor api order book
	 */
	public int apiIndex();
}
