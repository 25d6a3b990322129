/*
 * Registers the messages window as a toolbar tool that keeps a single shared MessagesWindow in the
 * static theWindow and shows it again on each request. It contributes one settings screen for the
 * message bar flags. It persists the same four MessagePoster flags under a messagepost child node,
 * after the base class has saved or loaded its own state. It offers no trade initiators or colors
 * and reports itself as not enabled for accounts.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MessageTool extends AbstractTradingTool {

    public static final String TOOLNAME = "Message";

    /**
     * Shared with MessagesWindow, whose constructor also stores itself here, so the field is set
     * even when the window is built outside createWindowForContext.
     */
    static MessagesWindow theWindow;

    /**
     * Filled once when the class loads, so every call to getSettingsScreens returns the same list
     * and the same screen instance.
     */
    private static final List<SettingsScreen> SETTING_SCREENS = new LinkedList<SettingsScreen>();

    static {
        SETTING_SCREENS.add(new MessageSettingsScreen());
    }

    /**
     * Creates a new instance of MessageTool.
     */
    public MessageTool() {
        super(false, SessionContext.getSessionContext().isJTrader());
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // Created only on the first request; later calls unlock, show and restore the existing
        // window instead of building another.
        if (theWindow == null) {
            theWindow = new MessagesWindow();
        }
        theWindow.setLocked(false);
        theWindow.setVisible(true);
        theWindow.restore();
        return theWindow;
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        return new TradeInitiator[0];
    }

    @Override
    public GUIColor[] getColorPalette() {
        return new GUIColor[0];
    }

    /**
     * Gets the product name
     *
     * @return the name
     */
    @Override
    public String getWindowTitle() {
        return TOOLNAME;
    }

    /**
     * Gets the settings screens for this tool.
     */
    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return SETTING_SCREENS;
    }

    @Override
    public void saveState(Preferences p) throws BackingStoreException {
        super.saveState(p);
        // The flags go in a child node so their keys stay apart from whatever super.saveState
        // wrote into p.
        p = p.node("messagepost");
        p.putBoolean("orders", MessagePoster.isOrdersShownInMessageBar());
        p.putBoolean("fills", MessagePoster.isFillsShownInMessageBar());
        p.putBoolean("rfq", MessagePoster.isRfqsShownInMessageBar());
        p.putBoolean("tag", MessagePoster.isTagAlertsShownInMessageBar());
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        // Each stored flag defaults to the current MessagePoster value, so a missing key leaves
        // that setting unchanged.
        node = node.node("messagepost");
        MessagePoster.setOrdersShownInMessageBar(node.getBoolean("orders", MessagePoster.isOrdersShownInMessageBar()));
        MessagePoster.setFillsShownInMessageBar(node.getBoolean("fills", MessagePoster.isFillsShownInMessageBar()));
        MessagePoster.setRfqsShownInMessageBar(node.getBoolean("rfq", MessagePoster.isRfqsShownInMessageBar()));
        MessagePoster.setTagAlertsShownInMessageBar(node.getBoolean("tag", MessagePoster.isTagAlertsShownInMessageBar()));
    }
}
