package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * a class that checks notifications from components implementing {@link com.peltalor.generalgui.ui.tabbing.TabbableComponent}
 * and adds shortcut keys to move between tabs.  <br>
 * 
 * This class should only be used if the tab order that is specified by
 * {@link com.peltalor.generalgui.ui.tabbing.TabbableComponent#getTabHolders()}
 * is the order you want the tabs.
 */
public class NewWindowShortCutHandler {
    
    private TabbableComponent tabComponent;
    
    private GeneralSettingsPropertyListener settingsListener;
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The constructor registers a listener on the "General" settings, so dispose() must be called
     * to stop the settings from holding this handler and its component.
     */
    public NewWindowShortCutHandler(TabbableComponent comp) {
        tabComponent = comp;  
        settingsListener = new GeneralSettingsPropertyListener();
        GUISettings.getSettings().addNamedChangeListener("General",settingsListener);
        setupActionMap(comp);        
    }
    
    /**
     * listens for changes in hot key preferences and re-binds hot keys
     */
    private class GeneralSettingsPropertyListener implements PropertyChangeListener {

        /**
         * This fires on any change in the General group, not only on hot keys. Each time, all
         * eight bindings are rebuilt from the current settings.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            //remove the bindings
            removeBindings("NW_HOTQUOTES",tabComponent);
            removeBindings("NW_MATRIX",tabComponent);
            removeBindings("NW_STATUS",tabComponent);
            removeBindings("NW_POSITIONS",tabComponent);
            removeBindings("NW_REPORTS",tabComponent);
            removeBindings("NW_ACCOUNTS",tabComponent);
            removeBindings("NW_OPTIONS",tabComponent);
            removeBindings("NW_STRATEGIES",tabComponent);   
            // This must run after the removals, because setupInputMap only adds entries and does
            // not clear earlier keystrokes.
            setupInputMap(tabComponent);
        }
        
    }
    
    //switches to the proper tab
    private class ShortCutKeyAction extends BasicAction {

        private String tabName;
        
        ShortCutKeyAction(String tabName) {
            this.tabName = tabName;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The index is looked up on every key press, so tabs that are reordered, added or
            // removed after setup are still found by title.
            tabComponent.selectTab(getTabIndex());
        }
        
        private int getTabIndex() {
            List tabs = tabComponent.getTabHolders();
            
            Iterator iter = tabs.iterator();
            
            while(iter.hasNext()) {
                TabComponentHolder holder = (TabComponentHolder) iter.next();
                if(holder.getName().equals(tabName)) {
                    return tabs.indexOf(holder);
                }
            }
            // If no tab has this title, the first tab is selected rather than doing nothing.
            return 0;
        }
        
    }
    
    private void setupActionMap(TabbableComponent component) {
        ActionMap actionMap = component.getActionMap();
        
        // Each action-map key must equal the value bound in setupInputMap. Each bundle title must
        // equal a TabComponentHolder name, or getTabIndex falls back to tab 0.
        actionMap.put("hotQuotes",new ShortCutKeyAction(bundle.getString("HotQuotesJT.title")));
        
        actionMap.put("matrix",new ShortCutKeyAction(bundle.getString("MatrixTabTitle")));
        
        actionMap.put("status",new ShortCutKeyAction(bundle.getString("StatusJTTabTitle")));        
        
        actionMap.put("position",new ShortCutKeyAction(bundle.getString("PositionTabTitle")));
        
        actionMap.put("reports",new ShortCutKeyAction(bundle.getString("ReportsTabTitle")));
        
        actionMap.put("accounts",new ShortCutKeyAction(bundle.getString("AccountsTabTitle")));
        
        actionMap.put("options",new ShortCutKeyAction(bundle.getString("OptionsTabTitle")));
        
        actionMap.put("strategies",new ShortCutKeyAction(bundle.getString("StrategiesTabTitle")));
        
        setupInputMap(component);
        
    }
    
    private void setupInputMap(TabbableComponent component) {
        
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child of the window has focus.
        InputMap iMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
           
        GUIGeneralSettings settings = GUISettings.getGeneralSettings();
         
        // InputMap.put replaces any earlier binding for the same keystroke. If two settings share
        // a key, only the later action stays bound.
        iMap.put(settings.getHotKey("NW_HOTQUOTES"),"hotQuotes");
        
        iMap.put(settings.getHotKey("NW_MATRIX"),"matrix");
        
        iMap.put(settings.getHotKey("NW_STATUS"),"status");
        
        iMap.put(settings.getHotKey("NW_POSITIONS"),"position");
        
        iMap.put(settings.getHotKey("NW_REPORTS"),"reports");
        
        iMap.put(settings.getHotKey("NW_ACCOUNTS"),"accounts");
        
        iMap.put(settings.getHotKey("NW_OPTIONS"),"options");
        
        iMap.put(settings.getHotKey("NW_STRATEGIES"),"strategies");
        
    }
    
    /*
     * this is a little tricky, since there is no method 
     * in ActionMap to clear the parent's bindings.
     * When you add a parent to ActionMap, it looks up the
     * values in the parent if they don't exist in the map.
     * So there is no easy way to change them back once you've added
     * a new binding.  So removing the mapping just replaces it with
     * some other binding--not good. So, this method does the following
     * hack: it gets the input maps and searches for the value of the
     * binding being removed.  It then removes the key binding.
     * There may be a slim chance that two bindings have the same
     * action name, and the wrong one gets removed.
     */
    private void removeBindings(String actionName, JComponent component) {        
        // All three focus conditions are searched because the condition a binding was added under
        // is not recorded.
        removeKeyBinding(component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT),actionName);
        removeKeyBinding(component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),actionName);
        removeKeyBinding(component.getInputMap(JComponent.WHEN_FOCUSED),actionName);
        //just be safe that ActionMap also doesn't have any residual bindings
        component.getActionMap().remove(actionName);
    }
    
    private void removeKeyBinding(InputMap iMap, String actionName) {       
        if(iMap == null) {
            return;
        }        
        // keys() lists only this map's own bindings, not its parent's, and may return null when
        // the map is empty.
        KeyStroke[] keys = iMap.keys();        
        if(keys != null) {
            for(KeyStroke binding : keys) {
                if(iMap.get(binding) == actionName) {
                    iMap.remove(binding);
                    // Only the first matching keystroke is removed. Other keys bound to the same
                    // action stay bound.
                    return;
                }
            }
        }
    }
    
    /**
     * This unregisters the settings listener only; the key and action bindings stay on the
     * component.
     */
    public void dispose() {
        GUISettings.getSettings().removeNamedChangeListener("General",settingsListener);
    }
}
