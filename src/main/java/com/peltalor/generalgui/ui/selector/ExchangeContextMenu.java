/*
 * Context menu for an exchange entry. Applying a filter excludes the current selection, and
 * building the filter menu clears the send-to menu and adds only a favourites item. The send-to
 * and new-window actions do nothing.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.desktop.ManagedWindow;

public class ExchangeContextMenu extends AbstractContextMenu {
	public ExchangeContextMenu() {
		super(true, true, false, false, false);
	}

	public void applyFilter(Filterable filterable) {
		filterable.excludeItems(this.selection);
	}
	
	public void sendTo(ManagedWindow window) {
		
	}
	
	public void onNewMenuCommand(TradingToolDescriptor descriptor) {
		
	}
	
	public void buildFilterMenu() {
		clearSendToMenu();
		addFavouritesItem();
	}

	public void buildNewWindowMenu() {	
	}
}
