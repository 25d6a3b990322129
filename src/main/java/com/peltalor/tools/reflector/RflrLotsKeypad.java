package com.peltalor.tools.reflector;

import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * The lots keypad of the reflector window: the lots buttons of the selected contract. A click
 * fires {@link LotsPanel#LOTS_VALUE_PROPERTY}, which the window hands to the order handler.
 */
public class RflrLotsKeypad extends LotsPanel {

	public RflrLotsKeypad(OrderHandler orderHandler) {
		super(false);
		// Without a handler or a selected tradable, the buttons set up by the LotsPanel
		// constructor stay in place.
		if (orderHandler != null && orderHandler.getSelectedTradable() != null) {
			applyContractSettings(GUISettings.getContractSettings().getLotsButtons(orderHandler.getSelectedTradable()));
		}
	}

	/**
	 * Shows the lots buttons given, as stored in the contract settings ("1:2:5:10").
	 */
	public void applyContractSettings(String lotsButtons) {
		// A null string leaves the current buttons unchanged.
		if (lotsButtons != null) {
			setButtons(lotsButtons);
			revalidate();
		}
	}
}
