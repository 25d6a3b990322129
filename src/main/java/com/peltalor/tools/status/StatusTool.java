/*
 * StatusTool is a toolbar tool that opens status windows and holds the settings those windows
 * read: flash count and interval, recap mode, visibility toggles and a colour palette. Windows can
 * be opened with no data, for a list of tradables, for a trading context or around an order
 * handler. The last of these also adds the window to the active desktop. Setting changes reach
 * listeners in two ways. Flash setters call back registered RefreshListeners, and the visibility
 * toggles fire property-change events through getChangeSupport. saveState and loadState call the
 * superclass first, then write or read this tool's keys and a "colours" child node.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.eetrader.ui.toolbar.WindowFactory;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public class StatusTool extends AbstractTradingTool implements WindowFactory, RefreshSource {
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";
    /**
     * Null until the first getSettingsScreens call builds it; after that the same list is returned
     * every time.
     */
    ArrayList<SettingsScreen> settingsScreens;
    /**
     * Group name passed to every GUIColor below, so all status colours share one group.
     */
    private static final String STATUS = "StatusGroup";

    /**
     * Fallback used by loadState when FLASHCOUNT is absent; the flashCount field starts with the
     * same value before any load.
     */
    public static final int DEFAULT_NUMBER_OF_FLASHES = 2;
    /**
     * Fallback used by loadState when FLASHINTERVAL is absent; flashInterval starts with the same
     * value.
     */
    public static final int DEFAULT_FLASH_INTERVAL = 400;
    /**
     * Used only by loadState when "showremoteinactive" is absent; until loadState runs,
     * remoteInactive keeps Java's default of false.
     */
    public static final boolean DEFAULT_SHOW_REMOTE_INACTIVE_ORDER = true;
    private boolean multiRecap = false;
    private boolean availablePossibilities = false;
    private boolean accountsWithOrders = false;
    private boolean orderActivationConfirm = false;

    //Default colours
    public static final GUIColor COLOR_STATUS_BUY_BG = new GUIColor(STATUS, "StatusBuyBgColor", GUIColors.GLOBAL_BUY_BG, "BuyBgDesc");
    /**
     * Each GUIColor takes the shared group, its own preference key, a default colour and a
     * description key; the buy and sell defaults are taken from the GUIColors global values.
     */
    public static final GUIColor COLOR_STATUS_BUY_FG = new GUIColor(STATUS, "StatusBuyFgColor", GUIColors.GLOBAL_BUY_FG, "BuyFgDesc");

    public static final GUIColor COLOR_STATUS_SELL_BG = new GUIColor(STATUS, "StatusSellBgColor", GUIColors.GLOBAL_SELL_BG, "SellBgDesc");
    public static final GUIColor COLOR_STATUS_SELL_FG = new GUIColor(STATUS, "StatusSellFgColor", GUIColors.GLOBAL_SELL_FG, "SellFgDesc");

    public static final GUIColor COLOR_STATUS_STOP_BUY_BG = new GUIColor(STATUS, "StatusStopBuyBgColor", GUIColors.COLOR_LIGHT_YELLOW, "StopBuyBgDesc");
    public static final GUIColor COLOR_STATUS_STOP_BUY_FG = new GUIColor(STATUS, "StatusStopBuyFgColor", Color.black, "StopBuyFgDesc");

    public static final GUIColor COLOR_STATUS_STOP_SELL_BG = new GUIColor(STATUS, "StatusStopSellBgColor", GUIColors.COLOR_LIGHT_GREEN, "StopSellBgDesc");
    public static final GUIColor COLOR_STATUS_STOP_SELL_FG = new GUIColor(STATUS, "StatusStopSellFgColor", Color.black, "StopSellFgDesc");

    public static final GUIColor COLOR_STATUS_INACTIVE_BG = new GUIColor(STATUS, "StatusInactiveBgColor", Color.LIGHT_GRAY, "InactiveBgDesc");
    public static final GUIColor COLOR_STATUS_INACTIVE_FG = new GUIColor(STATUS, "StatusInactiveFgColor", Color.black, "InactiveFgDesc");

    public static final GUIColor COLOR_STATUS_MEL_BG = new GUIColor(STATUS, "StatusMelBgColor", GUIColors.COLOR_LIGHT_ORANGE, "MelBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_ALT_BG = new GUIColor(STATUS, "StatusMelAltBgColor", GUIColors.COLOR_LIGHTER_ORANGE, "MelAltBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_FG = new GUIColor(STATUS, "StatusMelFgColor", Color.black, "MelFgDesc");
    public static final GUIColor COLOR_STATUS_MEL_ACTIVE_BG = new GUIColor(STATUS, "StatusMelActiveBgColor", Color.red, "MelActiveBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_ACTIVE_FG = new GUIColor(STATUS, "StatusMelActiveFgColor", Color.white, "MelActiveFgDesc");

    public static final GUIColor COLOR_STATUS_MEL_LEG_BG = new GUIColor(STATUS, "StatusMelLegBgColor", GUIColors.GLOBAL_BUY_LIGHT, "MelLegBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_LEG_ALT_BG = new GUIColor(STATUS, "StatusMelLegAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "MelLegAltBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_LEG_FG = new GUIColor(STATUS, "StatusMelLegFgColor", Color.black, "MelLegFgDesc");
    public static final GUIColor COLOR_STATUS_MEL_LEG_ACTIVE_BG = new GUIColor(STATUS, "StatusMelLegActiveBgColor", Color.red, "MelLegActiveBgDesc");
    public static final GUIColor COLOR_STATUS_MEL_LEG_ACTIVE_FG = new GUIColor(STATUS, "StatusMelLegActiveFgColor", Color.white, "MelLegActiveFgDesc");

    public static final GUIColor COLOR_STATUS_WORKING_BG = new GUIColor(STATUS, "StatusWorkingBgColor", Color.white, "WorkingBgDesc");
    public static final GUIColor COLOR_STATUS_WORKING_ALT_BG = new GUIColor(STATUS, "StatusWorkingAltBgColor", GUIColors.COLOR_LIGHT_YELLOW, "WorkingAltBgDesc");
    public static final GUIColor COLOR_STATUS_WORKING_FG = new GUIColor(STATUS, "StatusWorkingFgColor", Color.black, "WorkingFgDesc");

    public static final GUIColor COLOR_STATUS_COMPLETED_BG = new GUIColor(STATUS, "StatusCompletedBgColor", Color.white, "CompleteBgDesc");
    public static final GUIColor COLOR_STATUS_COMPLETED_ALT_BG = new GUIColor(STATUS, "StatusCompletedAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "CompleteAltBgDesc");
    public static final GUIColor COLOR_STATUS_COMPLETED_FG = new GUIColor(STATUS, "StatusCompletedFgColor", Color.black, "CompleteFgDesc");

    public static final GUIColor COLOR_STATUS_FLASH = new GUIColor(STATUS, "StatusFlashBgColor", Color.yellow, "status_flash_colour_text");

    public static final GUIColor COLOR_HUNG_BG = new GUIColor(STATUS, "StatusHungBgColor", Color.ORANGE, "status_hung_bg");
    public static final GUIColor COLOR_HUNG_FG = new GUIColor(STATUS, "StatusHungFgColor", Color.BLACK, "status_hung_fg");

    /**
     * Palette returned by getColorPalette; saveState and loadState walk this array, so only
     * colours listed here are stored and restored.
     */
    static GUIColor[] colors = new GUIColor[]{
            COLOR_STATUS_BUY_BG,
            COLOR_STATUS_BUY_FG,

            COLOR_STATUS_SELL_BG,
            COLOR_STATUS_SELL_FG,

            COLOR_STATUS_STOP_BUY_BG,
            COLOR_STATUS_STOP_BUY_FG,

            COLOR_STATUS_STOP_SELL_BG,
            COLOR_STATUS_STOP_SELL_FG,

            COLOR_STATUS_INACTIVE_BG,
            COLOR_STATUS_INACTIVE_FG,

            COLOR_STATUS_MEL_BG,
            COLOR_STATUS_MEL_ALT_BG,
            COLOR_STATUS_MEL_FG,
            COLOR_STATUS_MEL_ACTIVE_FG,

            COLOR_STATUS_MEL_LEG_BG,
            COLOR_STATUS_MEL_LEG_ALT_BG,
            COLOR_STATUS_MEL_LEG_FG,
            COLOR_STATUS_MEL_LEG_ACTIVE_BG,
            COLOR_STATUS_MEL_LEG_ACTIVE_FG,

            COLOR_STATUS_WORKING_BG,
            COLOR_STATUS_WORKING_ALT_BG,
            COLOR_STATUS_WORKING_FG,

            COLOR_STATUS_COMPLETED_BG,
            COLOR_STATUS_COMPLETED_ALT_BG,
            COLOR_STATUS_COMPLETED_FG,
            COLOR_STATUS_FLASH,

            COLOR_HUNG_BG,
            COLOR_HUNG_FG,
    };
    public int flashCount = 2;
    public int flashInterval = 400;
    /**
     * Static, so the suffix the constructor adds in a JTrader session becomes the window title for
     * every instance.
     */
    public static String TOOL_NAME = "Status";

    /**
     * One bundle shared by the tooltip lookup and the toolbar button.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Event name fired by setRemoteInactive; the value itself is stored under the separate key
     * "showremoteinactive".
     */
    public static final String SHOW_REMOTE_ACTIVE = "showRemoteActive";
    /**
     * Used as the preference key for availablePossibilities; the change event for that field uses
     * SHOW_EXCHANGES_WITH_ORDERS instead.
     */
    public static final String SHOW_AVAILABLE_POSSIBILITIES = "SHOWAVAILABLEPOSSIBILITIES";
    public static final String SHOW_EXCHANGES_WITH_ORDERS = "showExchangesWithOrders";
    public static final String SHOW_ACCOUNTS_WITH_ORDERS = "showAccountsWithOrders";
    public static final String SHOW_ORDER_ACTIVATION_CONFIRM = "showOrderActivationConfirm";
    /**
     * Preference keys private to saveState and loadState.
     */
    private static final String MULTI_RECAP = "MULTIRECAP";
    private static final String FLASH_INTERVAL = "FLASHINTERVAL";
    private static final String FLASH_COUNT = "FLASHCOUNT";


    private boolean remoteInactive;


    public StatusTool() {
        super(true, true, false);

        // The suffix goes onto the static TOOL_NAME, so getWindowTitle returns "StatusJT" after
        // one construction in a JTrader session.
        if (SessionContext.getSessionContext().isJTrader()) {
            TOOL_NAME += "JT";
        }
    }


    @Override
    public boolean isVisibleByDefault() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Not available in JTrader sessions, and isMaximizable follows this.
        return !SessionContext.getSessionContext().isJTrader();
    }

    @Override
    public boolean isMaximizable() {
        // isVisibleByDefault always returns true, so this reduces to isAvailable.
        return isVisibleByDefault() && isAvailable();
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    /**
     * Return the tool name.
     */
    @Override
    public String getWindowTitle() {
        return TOOL_NAME;
    }

    /**
     * Return the tool tooltip.
     */
    @Override
    public String getTooltip() {
        return bundle.getString("StatusTabTip");
    }

    /**
     * Create the button for this tool.
     */
    @Override
    public AbstractButton createButton(DesktopController ctrl) {
        return new TradingToolButton(this, bundle, ctrl);
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        // Returns null rather than an empty array, so callers get no trade initiators from this
        // tool.
        return null;
    }

    /**
     * Create and show the status window.
     */
    @Override
    public ManagedWindow createWindow() {
        // Each call builds a new frame and makes it visible before returning it.
        final StatusFrame f = new StatusFrame();
        f.setVisible(true);
        return f;
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        final StatusFrame f = new StatusFrame(list);
        f.setVisible(true);
        return f;
    }


    @Override
    public ManagedWindow createWindowForTradable(Tradable instrument) {
        final StatusFrame wks = new StatusFrame();
        wks.setVisible(true);
        return wks;
    }


    /**
     * Returns the colours used by the status window.
     */
    @Override
    public GUIColor[] getColorPalette() {
        return colors;
    }


    @Override
    public List<SettingsScreen> getSettingsScreens() {
        // Lazily built on first use: the colour screen is added first and the status settings
        // screen second, and later calls reuse this list.
        if (settingsScreens == null) {
            settingsScreens = new ArrayList<SettingsScreen>();
            final ColorSettingsScreen gel = new ColorSettingsScreen(this);
            settingsScreens.add(gel);
            settingsScreens.add(new StatusSettingsScreen(this));
        }

        return settingsScreens;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // Takes the first case that applies: a single tradable, then a non-null, non-empty
        // tradable list, then a plain window. A context with no tradable and an empty list opens
        // createWindow.
        Tradable tradable = context.getTradable();
        if (tradable != null) {
            return createWindowForTradable(tradable);
        } else {
            final ArrayList tradables = context.getTradables();
            if (tradables != null && !tradables.isEmpty()) {
                return createWindowForList(tradables);
            } else {
                return createWindow();
            }
        }
    }


    @Override
    public void saveState(Preferences toolPrefs) throws BackingStoreException {
        // The superclass state is written first; this tool's keys go into the same node.
        super.saveState(toolPrefs);

        toolPrefs.putInt(FLASH_COUNT, flashCount);
        toolPrefs.putInt(FLASH_INTERVAL, flashInterval);
        toolPrefs.putBoolean(MULTI_RECAP, multiRecap);
        toolPrefs.putBoolean(SHOW_AVAILABLE_POSSIBILITIES, availablePossibilities);
        toolPrefs.putBoolean(SHOW_ORDER_ACTIVATION_CONFIRM, orderActivationConfirm);
        // Each palette colour saves itself into the "colours" child node, keeping colour keys
        // apart from the flat settings keys.
        GUIColor[] savedColours = getColorPalette();

        Preferences savedPrefs = toolPrefs.node("colours");
        for (GUIColor col : savedColours) {
            col.saveState(savedPrefs);
        }
        toolPrefs.putBoolean("showremoteinactive", remoteInactive);
    }

    @Override
    public void loadState(Preferences toolPrefs) throws BackingStoreException {
        super.loadState(toolPrefs);

        // Missing keys fall back to the defaults: a count of 2, an interval of 400 and false for
        // the three booleans read here.
        flashCount = toolPrefs.getInt(FLASH_COUNT, DEFAULT_NUMBER_OF_FLASHES);
        flashInterval = toolPrefs.getInt(FLASH_INTERVAL, DEFAULT_FLASH_INTERVAL);
        multiRecap = toolPrefs.getBoolean(MULTI_RECAP, false);
        availablePossibilities = toolPrefs.getBoolean(SHOW_AVAILABLE_POSSIBILITIES, false);
        // Goes through the setter rather than the field so the global display settings get the
        // restored value too.
        setOrderActivationConfirm(toolPrefs.getBoolean(SHOW_ORDER_ACTIVATION_CONFIRM, false));
        // Reads from the same "colours" node and the same palette that saveState wrote.
        GUIColor[] restoredColours = getColorPalette();
        Preferences savedPrefs = toolPrefs.node("colours");
        for (GUIColor col : restoredColours) {
            col.loadState(savedPrefs);
        }
        // Absent key gives true, so remote inactive orders are shown unless a saved state says
        // otherwise.
        remoteInactive = toolPrefs.getBoolean("showremoteinactive", DEFAULT_SHOW_REMOTE_INACTIVE_ORDER);
    }

    @Override
    public ManagedWindow create(OrderHandler oh, ManagedWindow caller) {
        // addRef is called on the handler before the new frame is built around it.
        oh.addRef();
        StatusFrame status = new StatusFrame(oh);
        // Links the calling window to the new frame as its child.
        status.addChild2(caller);
        status.setVisible(true);

        // Unlike the other create methods, this one also registers the window with the active
        // desktop.
        DesktopController.getInstance().getActiveDesktop().addWindow(status);

        return status;
    }

    /**
     * Changing the interval refreshes every registered RefreshListener at once; no property-change
     * event is fired.
     */
    public void setFlashInterval(int flashInterval) {
        this.flashInterval = flashInterval;
        notifyListeners();
    }

    @Override
    public int getFilteredCount() {
        // The RefreshSource filtered count is mapped to the flash interval, so listeners read the
        // interval through this call.
        return flashInterval;
    }

    /**
     * Like setFlashInterval, this refreshes listeners right away.
     */
    public void setFlashCount(int flashCount) {
        this.flashCount = flashCount;
        notifyListeners();
    }

    @Override
    public int getTotalCount() {
        // The RefreshSource total count is mapped to the flash count.
        return flashCount;
    }

    /**
     * No event or refresh is sent; the new value is seen only when isMultiRecap is read again.
     */
    public void setMultiRecap(boolean multiRecap) {
        this.multiRecap = multiRecap;
    }

    public boolean isMultiRecap() {
        return multiRecap;
    }

    public boolean isAvailablePossibilities() {
        return availablePossibilities;
    }

    public void setAvailablePossibilities(final boolean selected) {
        // The old value is kept before the overwrite so the change event can carry both old and
        // new values.
        boolean wasSelected = availablePossibilities;
        availablePossibilities = selected;
        // Listeners must subscribe to SHOW_EXCHANGES_WITH_ORDERS, not to the preference key name,
        // to see this change.
        getChangeSupport().firePropertyChange(SHOW_EXCHANGES_WITH_ORDERS, wasSelected, selected);
    }

    public boolean isAccountsWithOrders() {
        return accountsWithOrders;
    }

    public void setAccountsWithOrders(final boolean selected) {
        boolean wasSelected = accountsWithOrders;
        accountsWithOrders = selected;
        // Fires under SHOW_ACCOUNTS_WITH_ORDERS with the old and new values.
        getChangeSupport().firePropertyChange(SHOW_ACCOUNTS_WITH_ORDERS, wasSelected, selected);
    }

    public boolean isOrderActivationConfirm() {
        return orderActivationConfirm;
    }

    public void setOrderActivationConfirm(boolean orderActivationConfirm) {
        this.orderActivationConfirm = orderActivationConfirm;
        // Also pushes the value into the global display settings, so this tool and GUISettings
        // stay in step.
        GUISettings.getDisplaySettings().setOrderActivationConfirm(orderActivationConfirm);
    }

    public void setRemoteInactive(boolean bit) {
        // When the value is unchanged, nothing is assigned and no event is fired.
        if (remoteInactive != bit) {
            boolean old = remoteInactive;
            remoteInactive = bit;
            getChangeSupport().firePropertyChange(SHOW_REMOTE_ACTIVE, old, bit);
        }
    }

    public boolean isRemoteInactive() {
        return remoteInactive;
    }


    /**
     * Vector locks each call on its own; the add and remove methods keep each listener in it at
     * most once.
     */
    private List<RefreshListener> listeners = new Vector<RefreshListener>();

    @Override
    public void addRefreshListener(RefreshListener listener) {
        // The contains check blocks duplicates, so a listener registered twice is still refreshed
        // only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeRefreshListener(RefreshListener listener) {
        // Removing a listener that was never added does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        // Calls refresh on each listener in the order they were added, on the thread that ran the
        // setter.
        for (RefreshListener l : listeners) {
            l.refresh();
        }
    }
}
