/*
 * Toolbar tool that opens buy/sell tickets in four ways: for a single tradable, for the first
 * entry of a list, empty, or from a trading context whose order handler the ticket adopts. It is
 * never enabled for accounts and offers no trade initiators, colours or settings screens. It is
 * unavailable in a JTrader session; otherwise it is visible by default only when the session's
 * feature check passes.
 */
package com.peltalor.tools.wholesale;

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
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public class BuySellTool extends AbstractTradingTool
{
    public static final String COPYRIGHT   = "Copyright (c) Example Software 2000-2006";

    public static final String TOOL_NAME = "BuySell";

    public BuySellTool()
    {
        super(true, false, false);
    }

    /**
     * Returns null for a null tradable, so no empty ticket opens; otherwise the ticket is shown
     * before the tradable is loaded.
     */
    public ManagedWindow createWindowForTradable(Tradable tradable)
    {
        if (tradable == null)
        {
            return null;
        }
        BuySellTicket ticket = new BuySellTicket();
        ticket.setVisible(true);
        ticket.updateTradable(tradable);
        return ticket;
    }

    /**
     * Uses only the first element; an empty list or a null first entry yields no window.
     */
    public ManagedWindow createWindowForList(ArrayList tradables)
    {
        if (tradables.isEmpty() || tradables.get(0) == null)
        {
            return null;
        }
        return createWindowForTradable((Tradable) tradables.get(0));
    }

    public ManagedWindow createWindow()
    {
        BuySellTicket ticket = new BuySellTicket();
        ticket.setVisible(true);
        return ticket;
    }

    /**
     * When the context has no order handler, a new default handler preset to the context's
     * tradable is used, so the ticket still opens on that instrument.
     */
    public ManagedWindow createWindowForContext(TradingContext ctx)
    {
        BuySellTicket ticket = new BuySellTicket();
        ticket.setVisible(true);
        OrderHandler orderHandler = ctx.getOrderHandler();
        if (orderHandler == null)
        {
            SessionContext.getSessionContext();
            orderHandler = new DefaultOrderHandler();
            orderHandler.setSelectedTradable(ctx.getTradable());
        }
        ticket.applyOrderHandler(orderHandler);
        return ticket;
    }

    @Override
	public boolean isEnabledForAccount()
    {
        return false;
    }

    public TradeInitiator[] getTradeInitiators()
    {
        return new TradeInitiator[0];
    }

    public GUIColor[] getColorPalette()
    {
        return new GUIColor[0];
    }

    public boolean isVisibleByDefault()
    {
        if (SessionContext.getSessionContext().isJTrader())
        {
            return false;
        }
        return SessionContext.getSessionContext().getSession().hasFeature(0);
    }

    public boolean isAvailable()
    {
        return !SessionContext.getSessionContext().isJTrader();
    }

    public String getWindowTitle()
    {
        return TOOL_NAME;
    }

    public String getTooltip()
    {
        return bundle.getString("BuySellToolTip");
    }

    public AbstractButton createButton(DesktopController desktopMgr)
    {
        return new TradingToolButton(this, bundle, desktopMgr);
    }

    /**
     * Returns null rather than an empty list, so callers must handle null.
     */
    public List<SettingsScreen> getSettingsScreens()
    {
        return null;
    }
}
