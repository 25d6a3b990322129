/*
 * Toolbar tool for the fills window. It supplies the tooltip and button, opens a new visible
 * FillsWindow for every kind of request, and leaves state saving to the base tool.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public class FillsTool extends AbstractTradingTool {
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
    TradeInitiator[] initiators;
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private final static String TOOLNAME = "Fills";

    public FillsTool() {
        super(false, true, false);
    }

    @Override
    public boolean isVisibleByDefault()
    {
        return true;
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public String getWindowTitle() {
        // The title is the fixed TOOLNAME, while the window itself takes its title from the
        // FillsTitle resource.
        return TOOLNAME;
    }

    @Override
    public String getTooltip() {
        // ResourceBundle.getString throws MissingResourceException if FillsTooltip is absent from
        // the bundle.
        return bundle.getString("FillsTooltip");
    }

    @Override
    public AbstractButton createButton(DesktopController desktop) {
        return new TradingToolButton(this, bundle, desktop);
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        // The field itself is returned, not a copy, so callers share the same array.
        return initiators;
    }

    @Override
    public ManagedWindow createWindow() {

        FillsWindow fillsWindow = new FillsWindow(this);
        // The window is shown before it is returned, so callers receive a window that is already
        // visible.
        fillsWindow.setVisible(true);
        return fillsWindow;
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        // The list, tradable and context overloads all ignore their argument, so each opens the
        // same kind of fresh window as createWindow.
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable trad) {
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        return createWindow();
    }

    @Override
    public GUIColor[] getColorPalette() {
        // Callers must handle null here and from getSettingsScreens, since this tool supplies no
        // palette or settings screens.
        return null;
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    @Override
    public void saveState(Preferences prefs) throws BackingStoreException {
        // saveState and loadState only delegate, so this tool writes nothing extra to the
        // preferences.
        super.saveState(prefs);
    }

    @Override
    public void loadState(Preferences prefs) throws BackingStoreException {
        super.loadState(prefs);
    }
}
