/*
 * Plugs the Prism template manager into the trading toolbar: it hands out one shared
 * TemplateManagerWindow, builds a toolbar button and reports availability, all gated on the
 * session feature check from SessionContext. createWindow builds the window lazily on its first
 * successful call and reuses the static reference afterwards, and every createWindowFor variant
 * ignores its argument and delegates to it. registerWindow fills the same static slot, and
 * whichever of the two sets it first wins, since neither replaces a non-null window. Without the
 * feature, window creation shows a dialog and returns null.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.util.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * A tool for managing the Prism templates.
 * 
 *
 */
public class TemplateManagerTool extends AbstractTradingTool {

    /**
     * Static, so it is shared by every tool instance; it is set at most once by createWindow or
     * registerWindow and is never cleared here.
     */
    private static TemplateManagerWindow theOneAndOnly = null;

    /** Internationalization support. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Logger logger = Logger.getLogger(TemplateManagerTool.class);

    /** Key for the template manager window name. */
    public static final String TOOL_NAME = "PrismTemplateManager";
    
    
    public TemplateManagerTool() {
        super(true, false, false);
    }
    
    /** {@inheritDoc} */
    @Override
    public String getWindowTitle() {
        return TOOL_NAME;
    }

    /** {@inheritDoc} */
    @Override
    public String getTooltip() {
        // The tooltip text is looked up a second time for the debug log, and only when debug
        // logging is enabled.
        if (logger.isDebugEnabled())
            logger.debug(bundle.getString("PrismTemplateManagerTabTip"));
        return bundle.getString("PrismTemplateManagerTabTip");
    }
    
    /** {@inheritDoc} */
    @Override
    public ManagedWindow createWindow() {
        if (SessionContext.getSessionContext().hasSessionFeature()) {
            // Only the first call with the feature builds the window; later calls return the same
            // instance.
            if (theOneAndOnly == null) {
                try {
                    theOneAndOnly = new TemplateManagerWindow();
                    theOneAndOnly.setVisible(true);
                    theOneAndOnly.setLocked(false);
                    theOneAndOnly.restore();
                } catch (WindowException ex) {
                    // A failure is logged and posted as a warning instead of thrown; if the
                    // constructor threw, the field stays null and the next call retries, otherwise
                    // the partly set-up window is kept.
                    logger.error(ex.getMessage());
                    MessagePoster.postComponentMessage(ex.getMessage(), Message.MessageSeverity.WARN, null);
                }
            }

            // This can still be null when construction failed above.
            return theOneAndOnly;
        } else {
            // Each call without the feature shows this dialog again, and callers get null instead
            // of a window.
            DialogPane.showMessageDialog(null, bundle.getString("PrismFeatureNotSupported"),
                    bundle.getString("PrismFeatureNotSupportedTitle"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // The tradable is ignored; the same shared window is returned.
        return createWindow();
    }

    /** {@inheritDoc} */
    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        return createWindow();
    }

    /** {@inheritDoc} */
    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        return createWindow();
    }

    /** {@inheritDoc} */
    @Override
    public AbstractButton createButton(DesktopController desktopController) {
        // Same feature check as createWindow, so without the feature no button is offered and null
        // is returned.
        if(SessionContext.getSessionContext().hasSessionFeature()) {
            return new TradingToolButton(this, bundle, desktopController);
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAvailable() {
        // Availability and default visibility both come down to the session feature check.
        return isVisibleByDefault();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabledForAccount() {
        return false;
    }


    /** {@inheritDoc} */
    @Override
    public TradeInitiator[] getTradeInitiators() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public GUIColor[] getColorPalette() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isVisibleByDefault() {
        return SessionContext.getSessionContext().hasSessionFeature();
    }
    
    /** {@inheritDoc} */
    @Override
    public void saveState(Preferences userRoot) throws BackingStoreException {
        super.saveState(userRoot);
    }

    /** {@inheritDoc} */
    @Override
    public void loadState(Preferences userRoot) throws BackingStoreException {
        super.loadState(userRoot);
    }

    
    
    /**
     * Register the single TemplateManagerWindow instance that this
     * tool is to be associated with.
     *
     * @param window
     */
    static void registerWindow(TemplateManagerWindow window) {
        // Only the first registration takes effect; a later window, or one arriving after
        // createWindow already built one, is ignored.
        if (theOneAndOnly == null) {
            theOneAndOnly = window;
        }
    }

    
}
