/*
 * Registers the amend counter as a trading tool that is visible by default, not offered per
 * account and unavailable in JTrader sessions. Every way of opening it (for a tradable, a list or
 * a context) ignores its argument and goes through createWindow. createWindow keeps at most one
 * counter window on the active desktop by reusing an existing one before building a new modal
 * window. The tooltip falls back to fixed English text when its bundle key is missing.
 */
package com.peltalor.tools.amendcounter;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class AmendCounterTool  extends AbstractTradingTool {

    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    private static Logger logger = Logger.getLogger(AmendCounterTool.class);
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    static final String TOOL_NAME = "AmendCounter";

    public AmendCounterTool(){
        super(true,false,false);
    }


    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable)
    {
        // The tradable is not used, because the counter window does not depend on it.
        return createWindow();
    }
    
    @Override
    public ManagedWindow createWindowForList(ArrayList list)
    {
        return createWindow();
    }    

    @Override
    public ManagedWindow createWindowForContext(TradingContext context)
    {
        return createWindow();
    }
    
    @Override
    public boolean isEnabledForAccount() {
      return false;
    }

    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        // Returns empty arrays here rather than null, unlike getSettingsScreens.
        return new TradeInitiator[0];
    }
    
    @Override
    public GUIColor[] getColorPalette()
    {
        return new GUIColor[0]; 
    }
    
    @Override
    public boolean isVisibleByDefault()
    {    
        return true;
    }    
    
    @Override
    public boolean isAvailable(){
        // Hidden in JTrader sessions and available in all others.
        return !SessionContext.getSessionContext().isJTrader();
    }

    @Override
    public ManagedWindow createWindow()
    {
    	logger.debug("The Amend Counter has been activated");
        ManagedWindow amendCounterWindow=null;
        // see if we already have one of these in this desktop
        Iterator iterator = DesktopController.getInstance().getActiveDesktop().windowIterator();
        // Scans only the active desktop, so another desktop may still hold its own counter window.
        while (iterator.hasNext()) {
            ManagedWindow window = (ManagedWindow) iterator.next();
            // The first AmendCounterWindow found is unlocked, restored and returned at once, and
            // no new window is built.
            if (window instanceof AmendCounterWindow) {
              amendCounterWindow = window;
                amendCounterWindow.setLocked(false);
                amendCounterWindow.restore();
                return amendCounterWindow;
            }
        }
        // Only a newly built window is made modal; a reused window keeps whatever modality it
        // already has.
        amendCounterWindow = new AmendCounterWindow();
        amendCounterWindow.setModal(true);
        return amendCounterWindow;
        
        
    }

    @Override
    public String getWindowTitle(){
        return TOOL_NAME ;
    }
        
    @Override
    public String getTooltip(){
        // This default text is returned when the bundle has no AmendCounterTabTip entry.
        String tip = "Amend Counter";
        try {
            tip = bundle.getString("AmendCounterTabTip");
        } catch(MissingResourceException e){
            //return default value
        }
        return tip;
    }

    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        // There are no settings screens; this returns null, so callers must handle null.
        return null;
    }
}
