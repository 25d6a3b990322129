/*
 * Supplies a toolbar trading tool for a contract (hot quotes) table. It defines the twelve
 * hot-quotes colours that make up its settings palette and keeps the table's display options:
 * price and volume tickers, ticker only on the selected item, active markets, non-aggregated mode
 * and DOM depth. saveState writes these options to a Preferences node and loadState reads them
 * back, falling back to defaults for missing keys. Most setters report changes through the
 * inherited change support, so open views can react to them.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public abstract class ContractTableTool extends AbstractTradingTool {

	/**
	 * Every hot-quotes GUIColor below passes this same group name, which keeps them together as
	 * one group.
	 */
	private static final String HOT_QUOTES = "HotQuotesGroup";

	public static final GUIColor COLOR_HOT_QUOTES_BG = 
		new GUIColor(HOT_QUOTES, "HQBgColor", Color.WHITE, "BgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_ALT_BG = 
		new GUIColor(HOT_QUOTES, "HQAltBgColor", GUIColors.COLOR_LIGHT_YELLOW, "AltBgDesc");

	/**
	 * TwoLineContractTableGrid reads this colour for its blank lines, and one of its constructors
	 * listens to it for later changes.
	 */
	public static final GUIColor COLOR_HOT_QUOTES_BLANK = 
		new GUIColor(HOT_QUOTES, "HQBlankColor", GUIColors.COLOR_LIGHT_GREEN, "BlankDesc");

	public static final GUIColor COLOR_HOT_QUOTES_FG = 
		new GUIColor(HOT_QUOTES, "HQFgColor", Color.BLACK, "FgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_BG = 
		new GUIColor(HOT_QUOTES, "HQMelLegBgColor", GUIColors.COLOR_LIGHT_BLUE, "MelLegBgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_ALT_BG = 
		new GUIColor(HOT_QUOTES, "HQMelLegAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "MelLegAltBgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_FG = 
		new GUIColor(HOT_QUOTES, "HQMelLegFgColor", Color.BLACK, "MelLegFgDesc");

	public static final GUIColor COLOR_HOT_QUOTES_HIT_BG = 
		new GUIColor(HOT_QUOTES, "HQHitBgColor", GUIColors.GLOBAL_SELL_BG, "HitBgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_HIT_FG = 
		new GUIColor(HOT_QUOTES, "HQHitFgColor", Color.WHITE, "HitFgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_TAKE_BG = 
		new GUIColor(HOT_QUOTES, "HQTakeBgColor", GUIColors.GLOBAL_BUY_BG, "TakeBgDesc");
	
	public static final GUIColor COLOR_HOT_QUOTES_TAKE_FG = 
		new GUIColor(HOT_QUOTES, "HQTakeFgColor", Color.WHITE, "TakeFgDesc");

	public static final GUIColor COLOR_HOT_QUOTES_TABLE_BG = 
		new GUIColor(HOT_QUOTES, "HQTableBGColor", Color.WHITE, "TableBGDesc");

	private static final ResourceBundle bundle = 
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public static final boolean DEFAULT_PRICE_TICKER_SHOWN = true;
	public static final boolean DEFAULT_VOLUME_TICKER_SHOWN = false;
	public static final boolean DEFAULT_SELECTED_ITEM = false;
	public static boolean DEFAULT_NON_AGGREGATED = false;
	public static final String PRICE_TICKER_SHOWN_PROPERTY = "PRICE_TICKER_SHOWN";
	public static final String VOLUME_TICKER_SHOWN_PROPERTY = "VOLUME_TICKER_SHOWN";
	public static final String TICKER_SELECTED_ITEM = "TICKER_SELECTED_ITEM";
	private boolean priceTickerShown = DEFAULT_PRICE_TICKER_SHOWN;
	private boolean volumeTickerShown = DEFAULT_VOLUME_TICKER_SHOWN;
	private boolean tickerSelectedItem = DEFAULT_SELECTED_ITEM;
	public static final boolean DEFAULT_ACTIVE_MARKETS_ENABLED = false;
	public static final String ACTIVE_MARKETS = "ACTIVE_MARKETS";
	public static final String DOM_DEPTH_KEY = "domDepth";
	public static final int DOM_DEPTH_DEFAULT = 5;

	public static final String IS_NON_AGGREGATED = "NON_AGGREGATED";
	private boolean activeMarkets = false;
	private boolean nonAggregated = DEFAULT_NON_AGGREGATED;
	/**
	 * Package-private and unchecked: setDomDepth stores any int, including zero or negative
	 * values, and saveState persists it as given.
	 */
	int domDepth = DOM_DEPTH_DEFAULT;
	
	protected ArrayList<SettingsScreen> settingsScreens;

	public ContractTableTool() {
		// With no argument the tool is placed in the toolbar.
		this(true);
	}

	public ContractTableTool(boolean inToolbar) {
		super(true, inToolbar, true);
	}

	@Override
	public boolean isVisibleByDefault() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		// The tool is hidden from JTrader sessions; loadState also applies a different
		// price-ticker default for such sessions.
		return ! SessionContext.getSessionContext().isJTrader();
	}
	
	@Override
	public boolean isMaximizable() {
		// While isVisibleByDefault stays true, this reduces to isAvailable, so a JTrader session
		// cannot maximize the tool.
		return isVisibleByDefault() && isAvailable();
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	/**
	 * The order of this array is the order of the palette. getColorPalette returns the array
	 * itself rather than a copy, so a write into it changes the palette for every instance.
	 */
	static GUIColor[] colors = {
		COLOR_HOT_QUOTES_BG,
		COLOR_HOT_QUOTES_ALT_BG,
		COLOR_HOT_QUOTES_BLANK,
		COLOR_HOT_QUOTES_FG,
		COLOR_HOT_QUOTES_MEL_LEG_BG,
		COLOR_HOT_QUOTES_MEL_LEG_ALT_BG,
		COLOR_HOT_QUOTES_MEL_LEG_FG,
		COLOR_HOT_QUOTES_HIT_BG,
		COLOR_HOT_QUOTES_HIT_FG,
		COLOR_HOT_QUOTES_TAKE_BG,
		COLOR_HOT_QUOTES_TAKE_FG,
		COLOR_HOT_QUOTES_TABLE_BG
	};
	@Override
	public GUIColor[] getColorPalette() {
		return colors;
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		return new TradingToolButton(this, bundle, controller);
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		// The superclass state is written first, then each option under its own key. loadState
		// reads the same keys back.
		super.saveState(node);
		node.putBoolean(PRICE_TICKER_SHOWN_PROPERTY, priceTickerShown);
		node.putBoolean(VOLUME_TICKER_SHOWN_PROPERTY, volumeTickerShown);
		node.putBoolean(TICKER_SELECTED_ITEM, tickerSelectedItem);
		node.putBoolean(ACTIVE_MARKETS, activeMarkets);
		node.putBoolean(IS_NON_AGGREGATED, nonAggregated);
		node.putInt(DOM_DEPTH_KEY, domDepth);
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
		// A missing key means the price ticker is off for JTrader sessions and on for all others.
		// The other options use fixed defaults.
		if (SessionContext.getSessionContext().isJTrader()) {
			priceTickerShown = node.getBoolean(PRICE_TICKER_SHOWN_PROPERTY, false );
		} else {
			priceTickerShown = node.getBoolean(PRICE_TICKER_SHOWN_PROPERTY, true);
		}	
		volumeTickerShown = node.getBoolean(VOLUME_TICKER_SHOWN_PROPERTY, false);
		tickerSelectedItem = node.getBoolean(TICKER_SELECTED_ITEM, DEFAULT_SELECTED_ITEM);
		activeMarkets = node.getBoolean(ACTIVE_MARKETS, DEFAULT_ACTIVE_MARKETS_ENABLED);
		nonAggregated = node.getBoolean(IS_NON_AGGREGATED, DEFAULT_NON_AGGREGATED);
		domDepth = node.getInt(DOM_DEPTH_KEY, DOM_DEPTH_DEFAULT);
	}

	public void setPriceTickerShown(boolean shown) {
		// An unchanged value returns early, so listeners never get a no-op event.
		if (shown == priceTickerShown) {
			return;
		}
		priceTickerShown = shown;
		// Because the early return guarantees the value changed, the old value is simply the
		// negation of the new one. For example, setting true fires false to true.
		getChangeSupport().firePropertyChange(PRICE_TICKER_SHOWN_PROPERTY, ! shown, shown);
	}

	public boolean isPriceTickerShown() {
		return priceTickerShown;
	}

	public void setVolumeTickerShown(boolean shown) {
		if (shown == volumeTickerShown) {
			return;
		}
		volumeTickerShown = shown;
		getChangeSupport().firePropertyChange(VOLUME_TICKER_SHOWN_PROPERTY, ! shown, shown);
	}

	public boolean isVolumeTickerShown() {
		return volumeTickerShown;
	}

	public void setTickerSelectedItem(boolean shown) {
		if (shown == tickerSelectedItem) {
			return;
		}
		tickerSelectedItem = shown;
		getChangeSupport().firePropertyChange(TICKER_SELECTED_ITEM, ! shown, shown);
	}
	
	public boolean isTickerSelectedItem() {
		return tickerSelectedItem;
	}
	
	public boolean isActiveMarkets() {
		return activeMarkets;
	}
	
	/**
	 * Unlike the ticker setters, this one has no equality check of its own and fires with the
	 * previous and new values.
	 */
	public void setActiveMarkets(boolean activeMarkets) {
		boolean oldActiveMarkets = this.activeMarkets;
		
		this.activeMarkets = activeMarkets;
		
		getChangeSupport().firePropertyChange(ACTIVE_MARKETS, oldActiveMarkets, this.activeMarkets);
	}
	
	public int getDomDepth() {
		return domDepth;
	}
	
	public void setDomDepth(int domDepth) {
		// The previous depth is captured before overwriting. For example, going from 5 to 10 fires
		// the old value 5 and the new value 10.
		int oldDomDepth = this.domDepth;
		
		this.domDepth = domDepth;
		getChangeSupport().firePropertyChange(DOM_DEPTH_KEY, oldDomDepth, this.domDepth);
	}
	
	public boolean isNonAggregated() {
		return nonAggregated;
	}
	
	public void setNonAggregated(boolean nonAggregated) {
		// No property change is fired here, so listeners of the change support do not learn of
		// this option changing.
		this.nonAggregated = nonAggregated;
	}
}
