/*
 * Acts as the basis toolbar tool, which opens basis ticket windows only when the session has
 * feature 12 and, if a tradable is given, its exchange offers order type 43. Every method that
 * creates a window goes through checkAvailable. A failed check has already shown an information
 * dialog over the active desktop frame, and the method returns null. Tickets can open empty, with
 * a tradable, with a list's first element, or from a trading context whose order handler is reused
 * when present.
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
 * The tool for basis tickets.
 * 
 */
public class BasisTool extends AbstractTradingTool {
    /**
     * The name of this tool.
     */
    public static final String TOOL_NAME = "Basis";

    /**
     * Captured at construction and used by checkAvailable. isVisibleByDefault instead asks the
     * session context each time.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Standard constructor.
     */
    public BasisTool() {
        super(true, false, false);
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // A null tradable gives null without a dialog, because checkAvailable never runs. The
        // window is shown before the tradable is passed to it.
        if ((tradable != null) && (checkAvailable(tradable))) {
            LiffeBasisTicket ticket = new LiffeBasisTicket();
            ticket.setVisible(true);
            ticket.updateTradable(tradable);
            return ticket;
        }
        return null;
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        // Uses only the first element. An empty list or a null first element yields null, and a
        // first element that is not a Tradable fails the cast.
        if ((!list.isEmpty()) && (list.get(0) != null)) {
            return createWindowForTradable((Tradable)list.get(0));
        }
        return null;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // A context without a tradable still passes when feature 12 is present, so the ticket may
        // open with no instrument.
        if (checkAvailable(context.getTradable())) {
            LiffeBasisTicket ticket = new LiffeBasisTicket();
            ticket.setVisible(true);
            OrderHandler handler = context.getOrderHandler();
            // With no handler in the context, a DefaultOrderHandler is created and given the
            // context's tradable, so the ticket still knows the instrument.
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
        // Visibility follows feature 12 alone.
        return SessionContext.getSessionContext().getSession().hasFeature(12);
    }

    @Override
    public boolean isAvailable() {
        // Only the client type matters here, so the tool can be available while checkAvailable
        // still refuses windows.
        return !SessionContext.getSessionContext().isJTrader(); // no wholesale for jtrader
    }

    @Override
    public ManagedWindow createWindow() {
        // With null, the exchange branch cannot run, so feature 12 alone decides.
        if (checkAvailable(null)) {
            LiffeBasisTicket ticket = new LiffeBasisTicket();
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
        return bundle.getString("BasisToolTip");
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
     * Returns false after exactly one dialog, and the missing-feature message is checked before
     * the exchange. For example, with feature 12 present and a tradable whose exchange has no
     * order type 43, the exchange dialog appears, filled with that exchange's name.
     */
    private boolean checkAvailable(Tradable tradable) {
        boolean result = true;
        if (!session.hasFeature(12)) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("BasisUnsupportedFeature"), bundle.getString("BasisUnsupportedFeatureTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        } else if (tradable != null && tradable.getExchange().getOrderType(43) == null) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("BasisUnsupportedExchange"), tradable.getExchange()
                            .getName()), bundle.getString("BasisUnsupportedExchangeTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        }
        return result;
    }
}
