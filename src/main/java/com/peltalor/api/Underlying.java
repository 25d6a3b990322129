package com.peltalor.api;

import javax.swing.ListModel;

/**
 * Identifies the underlying of Strategies and Options Tradables.
 *
 */
public interface Underlying extends CommodityTradable {

	/** List of all Options associated with this Underlying. */
	public ListModel getOptions();
	/** List of all Strategies associated with this Underlying. */
	public ListModel getStrategies();

}
