package com.peltalor.api;

/**
 * Marker interface for a specific kind of {@link Price}.
 */
public interface PriceQuote extends Price {
	
}
