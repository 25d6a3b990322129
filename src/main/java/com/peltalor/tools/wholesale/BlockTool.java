/*
 * Acts as the block order toolbar tool, which opens block ticket windows only when the session has
 * feature 11 and, if a tradable is given, its exchange offers order type 44. Each window-creating
 * method calls checkAvailable. When that check fails, checkAvailable has already shown an
 * information dialog, and the method returns null instead of a window. A context that lists
 * several tradables supplies its first one, and a missing handler is replaced by one from
 * createOrderHandler rather than a plain DefaultOrderHandler.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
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
 * The tool for block orders tickets.
 * 
 */
public class BlockTool extends AbstractTradingTool {
    /**
     * The name of this tool.
     */
    public static final String TOOL_NAME = "Block";

    /**
     * Stored once when the tool is constructed; checkAvailable reads feature 11 from it, while
     * isVisibleByDefault asks the session context on each call.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    /**
     * Standard constructor.
     */
    public BlockTool() {
        super(true, false, false);
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // A null tradable returns null silently, since the && short-circuits before
        // checkAvailable. The ticket becomes visible before updateTradable gives it the
        // instrument.
        if ((tradable != null) && (checkAvailable(tradable))) {
            LiffeBlockTicket ticket = new LiffeBlockTicket();
            ticket.setVisible(true);
            ticket.updateTradable(tradable);
            return ticket;
        }
        return null;
    }
    
    @Override
    public boolean isAvailable() {
        // Depends only on the client type. Feature 11 is checked separately when a window is
        // requested.
        return !SessionContext.getSessionContext().isJTrader(); // no wholesale for jtrader
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        // Takes the first element only. An empty list or a null first element returns null, and a
        // first element that is not a Tradable fails the cast.
        if ((!list.isEmpty()) && (list.get(0) != null)) {
            return createWindowForTradable((Tradable)list.get(0));
        }
        return null;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // The context's single tradable is the fallback. For example, a context whose tradables
        // list holds A and B uses A, and an empty or null list falls back to getTradable().
        Tradable tradable = context.getTradable();
        // the first of several selected tradables takes precedence
        if ((context.getTradables() != null) && (!context.getTradables().isEmpty())) {
            tradable = context.getTradables().get(0);
        }
        // A null tradable still passes here when feature 11 is present, so the ticket can open
        // empty.
        if (checkAvailable(tradable)) {
            LiffeBlockTicket ticket = new LiffeBlockTicket();
            ticket.setVisible(true);
            OrderHandler handler = context.getOrderHandler();
            // Without a handler from the context, createOrderHandler builds one, which is given
            // the chosen tradable, so a multi-selection still reaches the ticket through its first
            // entry.
            if (context.getOrderHandler() == null) {
                handler = createOrderHandler();
                handler.setSelectedTradable(tradable);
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
        // Default visibility follows feature 11 alone.
        return SessionContext.getSessionContext().getSession().hasFeature(11);
    }

    @Override
    public ManagedWindow createWindow() {
        // Null skips the exchange branch, so feature 11 alone decides whether an empty ticket
        // opens.
        if (checkAvailable(null)) {
            LiffeBlockTicket ticket = new LiffeBlockTicket();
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
        return bundle.getString("BlockToolTip");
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
     * Returns false after showing one dialog; the missing-feature message wins over the exchange
     * message. For example, with feature 11 present and an exchange returning null for order type
     * 44, the exchange dialog shows that exchange's name.
     */
    private boolean checkAvailable(Tradable tradable) {
        boolean result = true;
        if (!session.hasFeature(11)) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("BlockUnsupportedFeature"), bundle.getString("BlockUnsupportedFeatureTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        } else if (tradable != null && tradable.getExchange().getOrderType(44) == null) {
            DialogPane.showMessageDialog((Component)DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("BlockUnsupportedExchange"), tradable.getExchange()
                            .getName()), bundle.getString("BlockUnsupportedExchangeTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            result = false;
        }
        return result;
    }
}
