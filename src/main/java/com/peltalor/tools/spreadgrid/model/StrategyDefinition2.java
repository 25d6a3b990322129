package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

/**
 * Column definition for the spread grid: it finds, labels and builds orders per delivery month,
 * and persists itself through Preferences.
 */
public interface StrategyDefinition2 {

	public static final String COPYRIGHT =
		"Copyright (c) Example Trading Co 2000-2006";
	Tradable findTradable(DeliveryMonth month);

	Market getCommodity();

	String getDescription();

	boolean isSelectable(DeliveryMonth dest);

	StrategyCell createOrder(
		DeliveryMonth dest,
		GrdModel grdModel,
		int row,
		int col);


	/**
	 * Implementations store "className", "Commodity" and "Exchange", plus their own month gaps
	 * where they have them.
	 */
	void savePreferences(Preferences prefs);

	boolean isRolling();

	/**
	 * Returns true if the tradable is a leg of this strategy definition.
	 */
	boolean isLegOf(Tradable trans);

	/**
	 * The anchor month the strategy definition is based on, or null.
	 */
	DeliveryMonth getAnchorMonth();

	/**
	 * Returns true if the strategy definition is defined for this tradable.
	 */
	public boolean matches(Tradable  t);
}
