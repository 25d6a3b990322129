/*
 * Toolbar tool that opens the settings frame obtained from EETraderSettingsFrame.getInstance.
 * Settings are set up only after the session has loaded; until then ready is false, the button is
 * disabled and the tooltip uses the waiting text. initSettings sets ready once, then on the event
 * thread enables any button that already exists and refreshes its tooltip, while createButton
 * reads ready for buttons made later. Every window request returns the result of createWindow.
 */
package com.peltalor.tools.settings;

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

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

public class SettingsTool extends AbstractTradingTool {
    
    public static String TOOL_NAME="Settings";
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Set only in initSettings and never cleared; it decides whether the button is enabled and
     * which tooltip key is used.
     */
    private boolean ready = false;
    
    /**
     * Null until createButton runs, which is why initSettings checks it before use.
     */
    private TradingToolButton toolButton;

    private static ArrayList settingScreens;
    
    public SettingsTool() {
        super(false,true,false);
        // If the session is already loaded, initSettings is queued on the event thread; otherwise
        // a one-shot listener runs it on STATE_LOADED.
        if (SessionContext.getSessionContext().getSession().isLoaded()){
            // Deferred until the toolbar has added this tool, as the settings frame looks up its
            // descriptor there.
            EventQueue.invokeLater(new Runnable(){
                @Override
                public void run(){
                    initSettings();
                }
            });
        }else{
            SessionContext.getSessionContext().getSession().addPropertyListener("STATE_LOADED", new PropertyChangeListener(){
                @Override
                public void propertyChange(PropertyChangeEvent evt) {                    
                    initSettings();
                    // The listener removes itself after it runs, so later STATE_LOADED events do
                    // nothing; initSettings also returns early once ready is set.
                    SessionContext.getSessionContext().getSession().removePropertyListener("STATE_LOADED", this);
                }
            });
        }
        
    }
   
    @Override
    public boolean isVisibleByDefault() {
        return true;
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
        // A ready tool shows the normal tip, one not yet ready shows the waiting tip.
        return bundle.getString(ready?"SettingsTabTip":"SettingsWaitingTip");
    }
    
    
    
    @Override
    public AbstractButton createButton(DesktopController desktopController){
        toolButton = new TradingToolButton(this,bundle,desktopController);
        // A button created before initialization starts disabled, and initSettings enables it
        // later.
        toolButton.setEnabled(ready);
        return toolButton;
    }
    
    public void initSettings() {
        if (!ready){
            // Requests the frame instance before marking the tool ready.
            EETraderSettingsFrame.getInstance();
            ready = true;
            // The button's enabled state and tooltip are changed on the event dispatch thread.
            EventQueue.invokeLater(new Runnable(){
                @Override
                public void run(){
                    if (toolButton!=null){
                        toolButton.setEnabled(ready);
                        toolButton.setToolTipText(getTooltip());
                    }
                }
            });
        }
    }
    
    @Override
    public ManagedWindow createWindow() {
        // The list, tradable and context variants all delegate here, so every request returns this
        // same call's result.
        return EETraderSettingsFrame.getInstance();
    }
    
    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        return createWindow();
    }
    
    @Override
    public ManagedWindow createWindowForTradable(Tradable toTrade) {
        return createWindow();
    }
    
    @Override
    public TradeInitiator[] getTradeInitiators() {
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
	
	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		return createWindow();
	}
	
}
