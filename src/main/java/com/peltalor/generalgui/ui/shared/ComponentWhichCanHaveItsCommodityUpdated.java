package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Market;

import java.util.List;

/**
 * A window which can be given commodities (markets) from elsewhere (the selector, a drop).
 */
public interface ComponentWhichCanHaveItsCommodityUpdated
{
	/**
	 * Receives the commodities (markets) handed to the window.
	 */
	public void updateCommodities(List<Market> commodities);
}
