/*
 * Acts as the asset allocation toolbar tool, which opens AssetAllocationTicket windows. It allows
 * this only when the session has feature 46 and, if a tradable is given, its exchange offers order
 * type 49, the same type the ticket later puts into its order specification. Every creation path
 * calls checkAvailable first. When that check fails, checkAvailable has already shown an
 * information dialog, and the method returns null. Tickets can start empty, from a tradable, from
 * a list's first element, or from a trading context.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * The tool for Asset Allocation orders.
 * 
 */
public class AssetAllocationTool extends AbstractTradingTool {
    /**
     * The name of this tool.
     */
    public static final String TOOL_NAME = "AssetAllocation";

    /**
     * Read once at construction; checkAvailable uses this stored session, while isVisibleByDefault
     * asks the session context again on each call.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Standard constructor.
     */
    public AssetAllocationTool() {
        super(true, false, false);
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // A null tradable returns null with no dialog, because checkAvailable is skipped. The
        // ticket is made visible before updateTradable fills it.
        if ((tradable != null) && (checkAvailable(tradable))) {
            AssetAllocationTicket ticket = new AssetAllocationTicket();
            ticket.setVisible(true);
            ticket.updateTradable(tradable);
            return ticket;
        }
        return null;
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        // Only the first element counts. An empty list or a null head gives null, and a head that
        // is not a Tradable fails the cast.
        if ((!list.isEmpty()) && (list.get(0) != null)) {
            return createWindowForTradable((Tradable)list.get(0));
        }
        return null;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // With feature 46 present, a context carrying no tradable still passes, so the ticket
        // opens without an instrument.
        if (checkAvailable(context.getTradable())) {
            AssetAllocationTicket ticket = new AssetAllocationTicket();
            ticket.setVisible(true);
            OrderHandler handler = context.getOrderHandler();
            // When the context supplies no handler, a DefaultOrderHandler seeded with the
            // context's tradable takes its place.
            if (handler == null) {
                handler = new DefaultOrderHandler();
                handler.setSelectedTradable(context.getTradable());
            }
            ticket.applyOrderHandler(handler);
            return ticket;
        }
        return null;
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        return new TradeInitiator[0]; // no trade initiators
    }

    @Override
    public GUIColor[] getColorPalette() {
        // No colors for this tool
        return new GUIColor[0];
    }

    @Override
    public boolean isVisibleByDefault() {
        // Default visibility follows feature 46 only, and does not depend on the check made in
        // isAvailable.
        return SessionContext.getSessionContext().getSession().hasFeature(46);
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on the client type. The tool can therefore be available and
        // still refuse to open windows when feature 46 is missing.
        return !SessionContext.getSessionContext().isJTrader(); // no wholesale for jtrader
    }

    @Override
    public ManagedWindow createWindow() {
        // Null skips the exchange test, leaving feature 46 as the only condition.
        if (checkAvailable(null)) {
            AssetAllocationTicket ticket = new AssetAllocationTicket();
            ticket.setVisible(true);
            return ticket;
        }
        return null;
    }

    @Override
    public String getWindowTitle() {
        return TOOL_NAME;
    }

    @Override
    public String getTooltip() {
        return bundle.getString("AssetAllocationToolTip");
    }

    @Override
    public AbstractButton createButton(DesktopController controller) {
        return new TradingToolButton(this, bundle, controller);
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    /**
     * Gives at most one dialog per call, and the feature test comes first. For example, with
     * feature 46 present and an exchange that returns null for order type 49, the exchange message
     * is shown with that exchange's name and false is returned.
     */
    private boolean checkAvailable(Tradable tradable) {
        boolean result = true;
        if (!session.hasFeature(46)) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("AssetAllocationUnsupportedFeature"), bundle
                            .getString("AssetAllocationUnsupportedFeatureTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        } else if (tradable != null && tradable.getExchange().getOrderType(49) == null) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("AssetAllocationUnsupportedExchange"), tradable
                            .getExchange().getName()), bundle
                            .getString("AssetAllocationUnsupportedExchangeTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        }
        return result;
    }
}
