package com.peltalor.api.model;

import com.peltalor.api.Tradable;

/**
 * A filter which decides whether a Tradable matches.
 */
public interface TradableFilter {

	/**
	 * Returns true when the given tradable passes this filter.
	 */
	boolean matches(Tradable tradable);
}
