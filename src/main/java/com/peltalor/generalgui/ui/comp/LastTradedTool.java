/*
 * Registers the last-traded price window as a toolbar tool and opens it from several entry points:
 * the plain button, a tradable, a trading context, or an order handler. Every path goes through
 * LastPriceWindow.getInstance(), so they all reuse one shared window until it is closed and the
 * instance is cleared. Opening for a tradable needs a JTradable with market data permission;
 * otherwise the user sees a message and no window is returned. Binding to an order handler makes
 * the window follow that handler's selected tradable.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JTradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.eetrader.ui.toolbar.WindowFactory;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

/**
 * Provides a trading tool which shows the window with recent prices.
 */
public class LastTradedTool extends AbstractTradingTool implements WindowFactory {
	public static final String NAME = "LastTraded"; //NON-NLS
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public LastTradedTool() {
		super(true, false, false);
	}

	@Override
	public ManagedWindow createWindow() {
		// Returns the existing window if one is open, so repeated clicks bring back the same
		// window instead of stacking new ones.
		LastPriceWindow priceWindow = LastPriceWindow.getInstance();
		priceWindow.setVisible(true);
		return priceWindow;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		return new TradingToolButton(this, RESOURCE_BUNDLE, DesktopController.getInstance());
	}

	@Override
	public String getWindowTitle() {
		return NAME;
	}

	@Override
	public String getTooltip() {
		return RESOURCE_BUNDLE.getString("LastTradedTabTip");
	}

	@Override
	public boolean isVisibleByDefault() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		// The tool is offered only when the session context does not report isJTrader.
		return !SessionContext.getSessionContext().isJTrader();
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList tradables) {
		return null;
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		// JTradable supports some parameters for checking on market data permission.
		if (tradable instanceof JTradable && (((JTradable) tradable).hasMarketDataPermission())) {
			LastPriceWindow priceWindow = LastPriceWindow.getInstance();
			priceWindow.setVisible(true);
			// The window is made visible before the tradable is set, so an already open window
			// just switches to the new tradable and updates its title.
			priceWindow.showTradable(tradable);
			return priceWindow;
		}
		DialogPane.showMessageDialog(null, RESOURCE_BUNDLE.getString("MarketDataUnavailable"));
		return null;
	}

	@Override
	public GUIColor[] getColorPalette() {
		return null; //no color
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		Tradable tradable = context.getTradable();
		// A context without a tradable returns null quietly, without the permission dialog.
		if (tradable != null) {
			return createWindowForTradable(tradable);
		}
		return null;
	}

	@Override
	public ManagedWindow create(OrderHandler orderHandler, ManagedWindow baseWindow) {
		// addRef is called before the handler is bound because the window calls dispose on any
		// handler it replaces and again when it closes.
		orderHandler.addRef();
		LastPriceWindow priceWindow = LastPriceWindow.getInstance();
		priceWindow.setOrderHandler(orderHandler);
		priceWindow.setVisible(true);
		priceWindow.addChild(baseWindow);

		// move to correct desktop
		BaseDesktop baseDesktop = DesktopController.getInstance().getActiveDesktop();
		// If the window has no desktop yet, or is already on the active one, it is added there;
		// otherwise it is moved from its current desktop to the active one.
		if ((priceWindow.getDesktop() == null) || priceWindow.getDesktop().equals(baseDesktop)) {
			baseDesktop.addWindow(priceWindow);
		} else {
			DesktopController.getInstance().moveWindowToDesktop(priceWindow, baseDesktop);
		}
		return priceWindow;
	}

}
