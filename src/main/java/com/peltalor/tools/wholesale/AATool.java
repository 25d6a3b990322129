/*
 * Acts as the toolbar tool that opens AA ticket windows, but only when the session has feature 13
 * and, if a tradable is given, its exchange offers order type 45. Every method that creates a
 * window runs checkAvailable first. When that check fails, checkAvailable has already shown an
 * information dialog over the active desktop frame, and the method returns null instead of a
 * window. A ticket can start empty, from a tradable, from the first entry of a list, or from a
 * trading context that may bring its own order handler.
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
 * The tool for AA tickets.
 * 
 */
public class AATool extends AbstractTradingTool {
    /**
     * The name of this tool.
     */
    public static final String TOOL_NAME = "AA";

    /**
     * Read once when the tool is built. checkAvailable tests feature 13 on this stored session,
     * whereas isVisibleByDefault asks the session context again on every call.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Standard constructor.
     */
    public AATool() {
        super(true, false, false);
    }

    /**
     * A null tradable returns null without any dialog, because the && skips checkAvailable.
     * Otherwise the ticket is made visible before the tradable is pushed into it.
     */
    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        if ((tradable != null) && (checkAvailable(tradable))) {
            LiffeAATicket ticket = new LiffeAATicket();
            ticket.setVisible(true);
            ticket.updateTradable(tradable);
            return ticket;
        }
        return null;
    }

    /**
     * Only the first element is used. An empty list or a null first element gives null, and a
     * first element that is not a Tradable fails the cast.
     */
    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        if ((!list.isEmpty()) && (list.get(0) != null)) {
            return createWindowForTradable((Tradable)list.get(0));
        }
        return null;
    }

    /**
     * A null tradable in the context still passes checkAvailable when feature 13 is present, so
     * the ticket can open with no instrument selected.
     */
    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        if (checkAvailable(context.getTradable())) {
            LiffeAATicket ticket = new LiffeAATicket();
            ticket.setVisible(true);
            OrderHandler handler = context.getOrderHandler();
            // When the context has no handler, a new DefaultOrderHandler is seeded with the
            // context's tradable so the ticket still receives it.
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

    /**
     * Depends only on feature 13; it ignores the client check made in isAvailable.
     */
    @Override
    public boolean isVisibleByDefault() {
        return SessionContext.getSessionContext().getSession().hasFeature(13);
    }

    @Override
    public boolean isAvailable() {
        return !SessionContext.getSessionContext().isJTrader(); // no wholesale for jtrader
    }

    /**
     * Passing null skips the exchange test, so feature 13 alone decides whether an empty ticket
     * opens.
     */
    @Override
    public ManagedWindow createWindow() {
        if (checkAvailable(null)) {
            LiffeAATicket ticket = new LiffeAATicket();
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
        return bundle.getString("AAToolTip");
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
     * Returns true when a window may open; each false result comes with exactly one dialog, and
     * the feature message wins over the exchange message. For example, a session with feature 13
     * and a tradable whose exchange returns null for order type 45 gets the exchange message,
     * filled with that exchange's name.
     */
    private boolean checkAvailable(Tradable tradable) {
        boolean result = true;
        if (!session.hasFeature(13)) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("AAUnsupportedFeature"), bundle.getString("AAUnsupportedFeatureTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        } else if (tradable != null && tradable.getExchange().getOrderType(45) == null) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("AAUnsupportedExchange"), tradable.getExchange()
                            .getName()), bundle.getString("AAUnsupportedExchangeTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        }
        return result;
    }
}
