/*
 * A click listener for `PromptSelector` that opens a `TradableContextMenu` at the click point for
 * the selector's current tradable. It does nothing when no tradable is selected. Each listener
 * creates its menu on first use and reuses it.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;

import java.awt.Component;
import java.util.ArrayList;

public class TradableContextMenuOnRightClick implements ClickListener {
	
	private TradableContextMenu menu;

	@Override
	public void onClick(final PromptSelector selector, final Component component, final int x, final int y) {		
		final Tradable selectedItem = selector.getSelectedTradable();

		if (selectedItem != null) {
			final ArrayList<Tradable> tradableArrayList = new ArrayList<Tradable>();
			tradableArrayList.add(selectedItem);
			if (menu == null) {
				menu = new TradableContextMenu();				
			}
			menu.setSelection(tradableArrayList);
			menu.show(component, x, y);	
		}		
	}
}
