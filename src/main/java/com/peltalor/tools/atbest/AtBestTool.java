/*
 * Registers the AtBest tool: it supplies the tool name, availability, colour palette and settings
 * screens. It creates AtBestWindow instances either from a trading context or bound to an order
 * handler, and each new window is added to the active desktop before it is returned.
 */
package com.peltalor.tools.atbest;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.WindowFactory;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

public class AtBestTool extends AbstractTradingTool implements WindowFactory {
	public static final String TOOL_NAME = "AtBest";
    private static final String AT_BEST_GROUP = "AtBestGroup";
	/**
	 * Each colour pairs the shared AtBest group, its own settings key, a default taken from the
	 * global buy or sell colour, and a description key; bid entries default to buy colours and
	 * offer entries to sell colours.
	 */
	public static final GUIColor NORMAL_BID_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestBidBackground", GUIColors.GLOBAL_BUY_DULL, "BuyBgDesc");
	public static final GUIColor NORMAL_BID_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestBidForeground", GUIColors.GLOBAL_BUY_FG, "BuyFgDesc");
	public static final GUIColor NORMAL_OFFER_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestOfferBackground", GUIColors.GLOBAL_SELL_DULL, "SellBgDesc");
	public static final GUIColor NORMAL_OFFER_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestOfferForeground", GUIColors.GLOBAL_SELL_FG, "SellFgDesc");

	/**
	 * Implied colours use the same global defaults as the normal ones, so they look alike until a
	 * user changes them.
	 */
	public static final GUIColor IMPLIED_BID_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedBidBackground", GUIColors.GLOBAL_BUY_DULL, "ImpliedBuyBgDesc");
	public static final GUIColor IMPLIED_BID_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedBidForeground", GUIColors.GLOBAL_BUY_FG, "ImpliedBuyFgDesc");
	public static final GUIColor IMPLIED_OFFER_BACKGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedOfferBackground", GUIColors.GLOBAL_SELL_DULL, "ImpliedSellBgDesc");
	public static final GUIColor IMPLIED_OFFER_FOREGROUND = new GUIColor(AT_BEST_GROUP, "AtBestImpliedOfferForeground", GUIColors.GLOBAL_SELL_FG, "ImpliedSellFgDesc");
	
	private ArrayList<SettingsScreen> settingsScreens;
	
	public AtBestTool() {
		super(true, false, false);
	}

	public ManagedWindow createWindowForContext(final TradingContext context) {
		final AtBestWindow result = new AtBestWindow(context);
		DesktopController.getInstance().getActiveDesktop().addWindow(result);
		return result;
	}

	@Override
	public boolean isEnabledForAccount() {
		return true;
	}

	@Override
	public boolean isAvailable() {
        // Hidden and unavailable when the session context reports a JTrader session.
        return !SessionContext.getSessionContext().isJTrader();
    }
	
	@Override
	public boolean isVisibleByDefault() {
	    return !SessionContext.getSessionContext().isJTrader();
	}

	public TradeInitiator[] getTradeInitiators() {
		// No trade initiators; an empty array is returned rather than null.
		return new TradeInitiator[0];
	}

	@Override
	public GUIColor[] getColorPalette() {
		// The palette lists all eight colours defined above.
		return new GUIColor[] {
            NORMAL_BID_BACKGROUND,
            NORMAL_BID_FOREGROUND,
            NORMAL_OFFER_BACKGROUND,
            NORMAL_OFFER_FOREGROUND,
            IMPLIED_BID_BACKGROUND,
            IMPLIED_BID_FOREGROUND,
            IMPLIED_OFFER_BACKGROUND,
            IMPLIED_OFFER_FOREGROUND };
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}
	
	@Override
	public String getTooltip() {
		return null;
	}

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        // Built once on first request; later calls return the same list instance, holding one
        // ColorSettingsScreen for this tool.
        if (settingsScreens == null) {
            settingsScreens = new ArrayList<SettingsScreen>();
            settingsScreens.add(new ColorSettingsScreen(this));
        }
        return settingsScreens;
    }
    
    /**
     * Builds a window that follows the handler's selected tradable, links it under the given
     * parent window, and makes it modal after adding it to the desktop.
     */
    public ManagedWindow create(OrderHandler orderHandler, ManagedWindow parentWindow) {
        AtBestWindow newWindow = new AtBestWindow(orderHandler);
        newWindow.addChild2(parentWindow);
        DesktopController.getInstance().getActiveDesktop().addWindow(newWindow);
        newWindow.setModal(true);
        return newWindow;
    }
}
