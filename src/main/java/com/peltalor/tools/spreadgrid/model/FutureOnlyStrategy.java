/*
 * Describes the plain futures of one market for the grid. findTradable returns the future for a
 * delivery month through GrdModel.findFuture, while no month is selectable and createOrder builds
 * no order.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

public class FutureOnlyStrategy implements StrategyDefinition2 {

	Market commodity;

	/**
	 * The preferences are not read, and savePreferences writes only the class, market and exchange
	 * names.
	 */
	public FutureOnlyStrategy(Market commodity, Preferences preferences) {
		this(commodity);
	}
	public FutureOnlyStrategy(Market commodity) {
		this.commodity = commodity;
	}

	public Market getCommodity() {
		return commodity;
	}

	public String getDescription() {
		return commodity.getFullDisplayName() + "/Fut";
	}
	public Tradable findTradable(DeliveryMonth month) {
		return GrdModel.findFuture(commodity, month);
	}
	public boolean isSelectable(DeliveryMonth month) {
		return false;
	}
	public StrategyCell createOrder(
		DeliveryMonth month,
		GrdModel grdModel,
		int row,
		int col) {
		return null;
	}
	public void savePreferences(Preferences preferences) {
		preferences.put("className", getClass().getName());
		preferences.put("Commodity", commodity.getName());
		preferences.put("Exchange", commodity.getExchange().getName());
	}

	/**
	 * By definition this returns false for future-only strategies
	 */
	public boolean isRolling() {
		return false;
	}

	public boolean isLegOf(Tradable tradable) {
		return false;
	}

	public DeliveryMonth getAnchorMonth() {
		return null;
	}

	/**
	 * Returns true if the tradable is a future of this commodity.
	 */
	public boolean matches(Tradable tradable) {
		// Unlike the strategy definitions, no subtype is compared: any future of the same market,
		// compared by reference, matches.
		return
			tradable.getCommodity2() == this.getCommodity()
			&& tradable.getTradableType() == Tradable.Type.FUTURE;
	}
}
