/*
 * Provides the ticket tool that opens a JT trade ticket in BLOCK order mode. A window is produced
 * only for a non-null context in a JTrader session whose tradable passes the block-trade check;
 * otherwise the result is null. Both the ticket window and any model built by createTicketModel
 * are set to BLOCK. Applying an order selects it on the last used ticket. Default visibility comes
 * from a session feature check, and the shortcut falls back to a default map keyed by the window
 * title.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;

import java.util.List;

import javax.swing.KeyStroke;

/**
 * a JT ticket Generator
 */
public class JTBlockTicketTool extends TicketTool {

    public JTBlockTicketTool() {
        super(false, false);
    }

    @Override
    public String getWindowTitle() {
        return "JTBlock";
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        if (context == null) {
            return null;
        }
        if (SessionContext.getSessionContext().isJTrader() && TicketUtil.validateBlockTradeSupport(context.getTradable())) {
            // The ticket returned by getOrCreateJTTicket is switched to BLOCK each time before it
            // is returned, whatever mode it had before.
            final JTTradeTicket jtTradeTicket = getOrCreateJTTicket(context, false);

            jtTradeTicket.applyOrderMode(OrderHandler.WholeSaleAndOCO.BLOCK);
            return jtTradeTicket;
        }
        return null;
    }

    @Override
    public TradeTicketModel createTicketModel(TradingContext context) {
        final TradeTicketModel tickemodel = new TradeTicketModel(context, this);
        tickemodel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.BLOCK);
        return tickemodel;
    }

    @Override
    public void applyOrder(final Order srcOrder) {
        if(srcOrder == null){
            return;
        }
        // A null order is ignored. Otherwise the order is selected on the last used ticket, with
        // the flag set to true.
        getLastUsedTicket().selectOrder(srcOrder, true);
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public boolean isDockable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return Config.isJTrader();
    }

    @Override
    public OverLayedIcon getOverlayIcon() {
        return super.getOverlayIcon();
    }

    @Override
    public KeyStroke getDefaultShortcut() {
        // A shortcut set explicitly wins. Otherwise the default map is looked up under "JTBlock",
        // which can yield null if that entry is absent.
        return getShortcut() != null ? getShortcut() : 
            Utils.getDefaultToolKeyStrokeMap().get(getWindowTitle());
    }

    @Override
    public String getShortName() {
        return toString();
    }

    @Override
    public String toString() {
        // The display and short names both come from the "Block_short" resource bundle entry.
        return bundle.getString("Block_short");
    }

    @Override
    public boolean isMaximizable() {
        return true;
    }

    @Override
    public boolean isVisibleByDefault() {
        return SessionContext.getSessionContext().getSession().hasFeature(11);
    }
}
