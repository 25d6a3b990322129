/*
 * Plugs the options screen into the trading toolbar: it answers the framework's questions about
 * visibility, availability, title, tooltip, trade initiators, colors and settings screens, and
 * opens OptionsFrame windows. Every create method builds a frame and shows it; on WindowException
 * it logs the message, posts a warning and returns null instead. createWindowForContext builds on
 * createWindow and then feeds the frame whatever the context holds. The color palette and the
 * settings screen list are static, so all instances share them.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.tools.options.initiators.ClickTradeInitiators;
import com.peltalor.util.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class OptionsTool extends AbstractTradingTool {
    
    private static final Logger logger = Logger.getLogger(OptionsTool.class);
    
    private static final String OPTIONS = "OptionsGroup";
    public static final String NAME = "Options";
    
    public static final GUIColor  COLOR_OPTIONS_BG          = new GUIColor(OPTIONS, "OptionsScreenBgColor",          Color.white, "BgDesc");
    public static final GUIColor  COLOR_OPTIONS_FG          = new GUIColor(OPTIONS, "OptionsScreenFgColor",          Color.black, "FgDesc");
    public static final GUIColor  COLOR_OPTIONS_STRIKE_BG   = new GUIColor(OPTIONS, "OptionsScreenStrikeBgColor",   GUIColors.COLOR_LIGHT_GREEN, "StrikeBgColor");
    public static final GUIColor  COLOR_OPTIONS_STRIKE_FG   = new GUIColor(OPTIONS, "OptionsScreenStrikeFgColor",   Color.black, "StrikeFgColor");
    
    /**
     * getColorPalette hands out this array itself, so writing to an element changes the palette
     * for every instance.
     */
    static  GUIColor[] colors = {COLOR_OPTIONS_BG, COLOR_OPTIONS_FG, COLOR_OPTIONS_STRIKE_BG, COLOR_OPTIONS_STRIKE_FG};

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private static ArrayList<SettingsScreen> settingScreens;
    
    public OptionsTool() {
        super(true, true, true);
    }
    
    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public boolean isVisibleByDefault() {
        // Reads the session on each call; visibility depends only on whether the session reports
        // feature 30.
        return SessionContext.getSessionContext().getSession().hasFeature(30);
    }

    @Override
    public boolean isAvailable() {
        boolean b = !SessionContext.getSessionContext().isJTrader();                     // not available in JTrader
        return b;
    }

    @Override
    public boolean isMaximizable() {
        // True only for a session that has feature 30 and is not JTrader; both are reread on every
        // call.
        return isVisibleByDefault() && isAvailable();
    }

    @Override
    public String getWindowTitle() {
        return NAME;
    }

    @Override
    public String getTooltip() {
        return bundle.getString("OptionsTabTip");
    }
    
    @Override
    public TradeInitiator[] getTradeInitiators() {
        return ClickTradeInitiators.ALL;
    }
    
    @Override
    public ManagedWindow createWindow() {
        // Stays null when construction throws, and null is what the caller then receives;
        // createWindowForContext checks for it.
        OptionsFrame optionsFrame = null;
        try {
            optionsFrame = new OptionsFrame();
            optionsFrame.setVisible(true);
        } catch (WindowException e) {
            logger.error(e.getMessage());
            MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
        }
        return optionsFrame;
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        OptionsFrame optionsFrame = null;
        try {
            optionsFrame = new OptionsFrame();
            optionsFrame.setVisible(true);
            // The list is pushed only after the frame is shown; if construction fails, nothing is
            // loaded.
            optionsFrame.updateTradables(list);
        } catch (WindowException e) {
            logger.error(e.getMessage());
            MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
        }
        return optionsFrame;
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
    	OptionsFrame optionsFrame = null;
        try {
            // Unlike the other two create methods, the tradable goes into the frame's constructor
            // rather than an update call.
            optionsFrame = new OptionsFrame(tradable);
            optionsFrame.setVisible(true);
        } catch (WindowException e) {
            logger.error(e.getMessage());
            MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
        }
        return optionsFrame;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // The cast holds because createWindow returns only an OptionsFrame or null.
        OptionsFrame optionsFrame = (OptionsFrame) createWindow();
        if (optionsFrame == null) {
            return null;
        }
        // Each part is applied only if the context supplies it, in the order commodities,
        // tradables, single tradable, so a context with all three ends with updateTradable.
        if (context.getCommodities() != null) {
           optionsFrame.updateCommodities(context.getCommodities());
        }
        if (context.getTradables() != null) {
           optionsFrame.updateTradables(context.getTradables());
        }
        if (context.getTradable() != null) {
           optionsFrame.updateTradable(context.getTradable());
        }
        return optionsFrame;
    }
    
    @Override
    public GUIColor[] getColorPalette() {
        return colors;
    } 

    /**
     * Returns the settings screens contributed by this tool
     * @return the settings screens for this tool
     */
    @Override
    public List<SettingsScreen> getSettingsScreens() {
        // Built on the first call from any instance and kept for all later ones, so both screens
        // hold the instance that asked first, even when another instance calls later.
        if (settingScreens == null) {
            settingScreens = new ArrayList<SettingsScreen>(2);
            settingScreens.add(new TradeInitiatorSettingsScreen(this));        
            settingScreens.add(new ColorSettingsScreen(this));
        }
        return settingScreens;
    }
    
}
