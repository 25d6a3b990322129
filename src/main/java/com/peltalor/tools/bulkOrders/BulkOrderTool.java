/*
 * Implements the toolbar trading tool hooks for bulk orders: visibility, enablement, title,
 * tooltip and button. It also supplies window factories that each build a new BulkOrderWindow,
 * optionally seeded with one tradable or a list of products before it is returned.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

public class BulkOrderTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "BulkOrder";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public BulkOrderTool() {
		super(true, SessionContext.getSessionContext().isJTrader(), false);
	}

	@Override
	public boolean isVisibleByDefault() {
		// 33 is the session feature id checked for this tool
		return SessionContext.getSessionContext().getSession().hasFeature(33);
	}

	@Override
	public ManagedWindow createWindow() {
		return new BulkOrderWindow();
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		BulkOrderWindow tool = new BulkOrderWindow();
		tool.updateTradable(tradable);
		return tool;
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList orderableProducts) {
		BulkOrderWindow tool = new BulkOrderWindow();
		// The raw list is passed straight to the window, and its element type is not checked here.
		tool.updateTradables(orderableProducts);
		return tool;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public String getWindowTitle() {
		// The title is the fixed tool name rather than a bundle lookup, so it is the same in every
		// locale.
		return TOOL_NAME;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("BulkOrderTabTip");
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		return new TradingToolButton(this, bundle, controller);
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		// This hook and the next two return null instead of an empty array or list.
		return null;
	}

	@Override
	public GUIColor[] getColorPalette() {
		return null;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext tradingContext) {
		// The trading context is ignored, so this gives the same window as the no-argument
		// factory.
		return createWindow();
	}

}
