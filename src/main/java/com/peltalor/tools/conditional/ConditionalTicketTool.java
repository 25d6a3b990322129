/*
 * Registers a toolbar trading tool that is offered only outside JTrader sessions, is hidden by
 * default and is not enabled for accounts. It supplies a toolbar button and a tooltip from the
 * shared UI resource bundle, while its window factories return null, so it opens no window of its
 * own. Each construction stores a new ConditionalOrderManager in a static field, so every instance
 * sees the manager made by the most recent construction.
 */
package com.peltalor.tools.conditional;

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
import com.peltalor.tools.conditional.orderManager.ConditionalOrderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

import org.apache.log4j.Logger;

public class ConditionalTicketTool extends AbstractTradingTool {    
    
    public static final String TOOL_NAME = "ConditionalTicket";
    public static final String COPYRIGHT = "Copyright (c) Acme Trading 2000-2005";    
            
    private static Logger logger 
        = Logger.getLogger(ConditionalTicketTool.class);

	private static final ResourceBundle bundle 
        = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /**
     * Static and assigned only in the constructor, so creating another tool replaces the manager
     * that all instances share.
     */
    private static ConditionalOrderManager orderManager;
    
    TradeInitiator[] tradeInitiators;
    
    private static ArrayList settingScreens;
    
    public ConditionalTicketTool() {
        super(true, true, false);
        orderManager = new ConditionalOrderManager();
    }
    
    @Override
    public boolean isVisibleByDefault() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Availability rests only on the session type: a JTrader session hides the tool, and any
        // other session offers it.
        return !SessionContext.getSessionContext().isJTrader();
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public String getWindowTitle() {
        return TOOL_NAME;
    }

    @Override
    public String getTooltip() {
        // The tooltip text comes from the shared UI bundle; ResourceBundle.getString throws
        // MissingResourceException if the key is absent.
        return bundle.getString("ConditionalTicketTip");
    }

    @Override
    public AbstractButton createButton(DesktopController controller) {       
        // The button is handed this tool, the same bundle used for the tooltip, and the desktop
        // controller it will act through.
        return new TradingToolButton(this, bundle, controller);
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        return tradeInitiators;
    }

    @Override
    public ManagedWindow createWindow() {
        return null;
    }
    
    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        return null;
    }
    
    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // Delegates to createWindow, so a trading context yields the same null result as the plain
        // factory.
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList orders) {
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
}
