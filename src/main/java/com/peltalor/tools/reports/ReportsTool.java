/*
 * Trading tool that opens the reports window. Each create-window variant ignores its contract,
 * list or context argument and returns a newly created, visible ReportFrame. The tool offers no
 * trade initiators or colours, returns null for its settings screens and is not enabled for
 * accounts. Default visibility follows a session feature check, and being maximizable also
 * requires that the session context is not JTrader.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportsTool extends AbstractTradingTool
{
    public static final String COPYRIGHT = "Copyright (c) Northwind Software Inc. 2000-2005";
    private static Logger logger = Logger.getLogger(ReportsTool.class);

    /**
     * Default constructor
     */
    public ReportsTool() { super(true, false); }

    @Override
    public ManagedWindow createWindowForTradable(final Tradable contract) 
    {
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForList(final ArrayList contracts) 
    {
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForContext(final TradingContext context) 
    {
        return createWindow();
    }

    @Override
    public boolean isEnabledForAccount() { return false; }

    @Override
    public TradeInitiator[] getTradeInitiators() { return new TradeInitiator[0]; }

    @Override
    public GUIColor[] getColorPalette() { return new GUIColor[0]; }

    @Override
    public boolean isVisibleByDefault() { return SessionContext.getSessionContext().getSession().hasFeature(38); }

    @Override
    public boolean isMaximizable() { return isVisibleByDefault() && !SessionContext.getSessionContext().isJTrader(); }

    @Override
    public ManagedWindow createWindow()
    {
        // Every call creates and shows a separate frame; no frame is reused.
        ReportFrame child = new ReportFrame();
        child.setVisible(true);
        return child;
    }

    @Override
    public String getWindowTitle() { return "Reports"; } 
    @Override
    public String getTooltip() { return "Reports"; }
    
    /**
     * Returns null rather than an empty list, so callers must handle null.
     */
    @Override
    public List<SettingsScreen> getSettingsScreens() { return null; }
}
