/*
 * Extends the toolbar tool contract with trading features: constant names for each trading tool,
 * factory methods that open a tool window for a tradable, a list or a trading context, and hooks
 * for account enablement, trade initiators, colour palette, sizing, docking and keyboard
 * shortcuts. Only constants and method declarations appear here, so every behaviour comes from the
 * implementing classes.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.font.DisplayScaling;

import java.util.ArrayList;

import javax.swing.KeyStroke;

/**
 * Implement this class to define each of the tools that appear in the toolbar.
 */
public interface TradingToolDescriptor extends ToolDescriptor
{

	final static String TICKET_TOOL_NAME = "TradeTicket";

	final static String CHARTS_TOOL_NAME = "Charts";

	final static String REFLECTOR_TOOL_NAME = "Reflector";

	public final static String BUY_TRADE_TOOL_NAME = "BuyTrade";

	public final static String SELL_TRADE_TOOL_NAME = "SellTrade";

	public final static String NEW_WINDOW_TOOL_NAME = "NewWindow";

	final static String SELECTOR_TOOL_NAME = "Selector";

	final static String MESSAGE_TOOL_NAME = "Message";

	final static String LIST_TICKER_TOOL_NAME = "ListTicker";

	final static String SCROLL_TICKER_TOOL_NAME = "ScrollTicker";

	final static String STRATEGY_MANAGER_TOOL_NAME = "StrategyManager";

	final static String BULK_ORDER_TOOL_NAME = "BulkOrder";

	final static String FILLS_TOOL_NAME = "Fills";

	final static String WEBSERVER_TOOL_NAME = "WebServer";

	final static String PRISM_ORDER_TOOL_NAME = "PrismOrderManager";

	final static String PRISM_TEMPLATE_TOOL_NAME = "PrismTemplateManager";

	final static String PRISM_MONITOR_TOOL_NAME = "PrismMonitor";

	final static String BEP_TEMPLATE_TOOL_NAME = "BEPTemplateManager";

	final static String WEB_REPORTS_TOOL_NAME = "WebReports";

	final static String SETTINGS_TOOL_NAME = "Settings";

	final static String GRID_TOOL_NAME = "Grid";

	final static String ASSERT_ALLOCATION_TOOL_NAME = "AssetAllocation";

	final static String BASIS_TOOL_NAME = "Basis";

	final static String BLOCK_TOOL_NAME = "Block";

	final static String CROSS_TOOL_NAME = "Cross";

	final static String AA_TOOL_NAME = "AA";

	final static String BUY_SELL_TOOL_NAME = "BuySell";

	final static String AMEND_SELECTED_ORDER_TOOL_NAME = "AmendSelectedOrder";

	final static String HOT_QUOTES_TOOL_NAME = "HotQuotes";

	final static String DOM_TOOL_NAME = "Dom";

	final static String POSITION_TOOL_NAME = "Position";

	public static final String STATUS_TOOL_NAME = "Status";

	public static final String OPTIONS_TOOL_NAME = "Options";

	public static final String LAST_TRADED_TOOL_NAME = "LastTraded";

	public static final String PRICE_ALARM_TOOL_NAME = "PriceAlarm";

	public static final String REPORTS_TOOL_NAME = "Reports";

	public static final String AMEND_COUNTER_TOOL_NAME = "AmendCounter";

	public static final String ACCOUNTS_TOOL_NAME = "Accounts";

	public static final String AT_BEST_TOOL_NAME = "AtBest";

	public static final String EFS_TOOL_NAME = "EFS";

	public static final String CONDITIONAL_TICKET_TOOL_NAME = "ConditionalTicket";

	public static final String STRATEGIES_TOOL_NAME = "Strategies";

	public static final String JT_BLOCK_TOOL_NAME = "JTBlock";

	public static final String JT_CROSS_TOOL_NAME = "JTCross";

	/**
	 * Evaluated once when the interface is initialised, so a later change in display scaling is
	 * not reflected in this value.
	 */
	public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();

	public ManagedWindow createWindowForTradable(Tradable tradable);

	/**
	 * The list is a raw ArrayList; its element type is not declared.
	 */
	public ManagedWindow createWindowForList(ArrayList list);

	public ManagedWindow createWindowForContext(TradingContext context);

	public boolean isEnabledForAccount();

	public TradeInitiator[] getTradeInitiators();

	public GUIColor[] getColorPalette();

	/**
	 * Only a setter is declared here, so reading the divider position back depends on the
	 * implementing class.
	 */
	public void setDividerPosition(int newPosition);

	/** return true if the window's tabs should be removed when the last one is closed */
	public boolean isHiddenWhenEmpty();

	/**
	 * Return true if windows for this tool should be kept in the floating panel
	 */
	public boolean isFloating();

	public boolean isPinned();

	/**
	 * Return true if a hotkey opens this tool on the context of the selected window
	 */
	public boolean isContextual();

	/**
	 * Like setDividerPosition, this is write-only at this level.
	 */
	public void setSplitSize(int size);

	public int getDefaultWidth();

	public int getMinWidth();

	public int getMinHeight();

	public int getPreferredWidth();

	public KeyStroke getShortcut();

	/**
	 * The current shortcut can be replaced here, while getDefaultShortcut is declared separately
	 * from getShortcut.
	 */
	public void setShortcut(KeyStroke shortcut);

	public KeyStroke getDefaultShortcut();

	public void resetLayout();

}
