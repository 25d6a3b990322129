/*
 * Base for ticker tools on the trading toolbar: it marks the tool as launchable with a commodity,
 * shows it by default only when the session reports feature 30, builds a TradingToolButton and
 * offers one color settings screen.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public abstract class TickerTool extends AbstractTradingTool {
	public static final String COPYRIGHT = "Copyright (c) Northwind Software 2000-2005";
	TradeInitiator[] tradeInitiators;
	
	/**
	 * Static, so every TickerTool instance shares one list, created by the first call to
	 * getSettingsScreens.
	 */
	private static List<SettingsScreen> settingScreens;
	
	public TickerTool(boolean showInToolbar) {
		super(true, showInToolbar, false);
		canLaunchWithCommodity = true;
	}
	
	@Override
	public boolean isVisibleByDefault() {
		return SessionContext.getSessionContext().getSession().hasFeature(30);
	}
	
	@Override
	public boolean isEnabledForAccount() {
		return false;
	}
	
	@Override
	public AbstractButton createButton(DesktopController desktop) {
		return new TradingToolButton(this, bundle, desktop);
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return tradeInitiators;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens()
	{
		if (settingScreens == null) {
			settingScreens = new ArrayList<SettingsScreen>();
			// The color screen is built with whichever instance asked first, and later instances
			// receive that same screen.
			settingScreens.add(new ColorSettingsScreen(this));
		}
		
		return settingScreens;
	}
	
	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		
	}
	
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
	}
	
	@Override
	public boolean isHiddenWhenEmpty() {
		return true;
	}
	
	@Override
	public boolean isFloating() {
		return false;
	}
}
