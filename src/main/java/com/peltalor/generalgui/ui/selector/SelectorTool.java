/*
 * Toolbar tool that opens the selector window, keeping a single TradableSelectorPanel in a static
 * field and returning it for every window request that yields a window. Tradable- and
 * context-based requests ignore their argument and reuse that panel, and list-based requests
 * return no window.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * Tool for selecting Tradables.
 */
public class SelectorTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "Selector";
	/**
	 * Shared by all SelectorTool instances; set by createWindow or, while still empty, by
	 * setInstance.
	 */
	private static TradableSelectorPanel theOneAndOnly;
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Creates a new instance
	 */
	public SelectorTool() {
		super(false, true, false); 
	}

	/**
	 * @see AbstractTradingTool#isVisibleByDefault()
	 */
	@Override
	public boolean isVisibleByDefault() {
		return true;
	}
	
	/**
	 * @see AbstractTradingTool#createWindow()
	 */
	@Override
	public ManagedWindow createWindow() {
		if (theOneAndOnly == null) {
			theOneAndOnly = new TradableSelectorPanel();
			theOneAndOnly.setLocked(false); // the panel is built iconified; opening it from the toolbar shows it
		} else {
			// A repeat request unlocks, restores and focuses the existing panel instead of
			// creating another.
			theOneAndOnly.setLocked(false);
			theOneAndOnly.restore();
			theOneAndOnly.requestFocus();
		}
		return theOneAndOnly;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("Selector.tooltip");
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		return new TradingToolButton(this, bundle, controller); 
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		//no trade initiators for the selector.
		return null;
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList list) {
		return null;
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		// The tradable is not used; this opens or restores the one panel.
		return createWindow();
	}

	@Override
	public GUIColor[] getColorPalette() {
		//no colors defined for selector
		return null;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		//no setting screens for selector.
		return null;
	}

	static void setInstance(TradableSelectorPanel panel) {
		// Only the first registered panel is kept; later calls leave the existing one in place.
		if (theOneAndOnly == null)
			theOneAndOnly = panel;
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		return createWindow();
	}

	@Override
	public KeyStroke getDefaultShortcut() {
		// A user-set shortcut takes precedence; otherwise the default for the Selector tool name
		// is looked up, which is null if the map has no entry.
		return getShortcut() != null ? getShortcut()
				: Utils.getDefaultToolKeyStrokeMap().get(TOOL_NAME);
	}


}
