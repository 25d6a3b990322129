package com.peltalor.api.model;

import com.peltalor.api.Market;

/**
 * The <code>CommodityFilter</code> defines a mechanism to filter
 * <code>Market</code>s.
 */
public interface CommodityFilter {

	/**
	 * Return <code>true</code> if the filter accepts the <code>Market</code>,
	 * and <code>false</code> otherwise.
	 * 
	 * @param commodity
	 *            The <code>Market</code> candidate.
	 * @return Return <code>true</code> if the filter accepts the
	 *         <code>Market</code>, and <code>false</code> otherwise.
	 */
	public boolean accept(Market commodity);

}
