/*
 * Registers the accounts window as a trading tool that is not offered per account and is
 * unavailable in JTrader sessions. It keeps one AccountsFrame: createWindowForContext builds it on
 * first use, then shows, unlocks and restores that same frame on every later call, and setFrame
 * replaces the cached frame.
 */
package com.peltalor.tools.accounts;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.List;
import java.util.ResourceBundle;

public class AccountsTool extends AbstractTradingTool implements TradingToolDescriptor {

    public static String    TOOL_NAME        = "Accounts";
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2007";
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private AccountsFrame frame;

    public AccountsTool()
    {
        super(false, false, false);
    }
    
    @Override
    public boolean isEnabledForAccount() {
      return false;
    }

    @Override
    public String getWindowTitle()
    {
        // The title is a fixed string, while the tooltip comes from the resource bundle.
        return "Accounts"; 
    }

    @Override
    public String getTooltip()
    {
        return bundle.getString("AccountsTip");
    }

    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        // Returns null, not an empty array, so callers of these three getters must handle null.
        return null;
    }

    @Override
    public GUIColor[] getColorPalette()
    {
        return null;
    }
    
    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        return null;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context)
    {
        // The context is not used, and later calls reuse the cached frame instead of building a
        // new one.
        if (frame == null){
            frame = new AccountsFrame();
        }
        frame.setVisible(true);
        frame.setLocked(false);
        frame.restore();
        return frame;
    }

    /**
     * Passing null makes the next createWindowForContext call build a fresh frame.
     */
    public void setFrame(AccountsFrame frame){
        this.frame = frame;
    }

    @Override
    public boolean isMaximizable() {
        // The tool is maximizable only when it is both visible by default and available, so it is
        // never maximizable in a JTrader session.
        return isVisibleByDefault() && isAvailable();
    }
    
    @Override
    public boolean isAvailable() {
        return !SessionContext.getSessionContext().isJTrader();
    }

}
