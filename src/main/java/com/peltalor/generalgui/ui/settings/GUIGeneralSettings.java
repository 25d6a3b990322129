/*
 * Reads and writes general client preferences through a shared GUISettings store, each getter
 * pairing a storage key with a built-in default and each setter filing under the "General" group.
 * These cover hot keys, alert pop-ups, account selection, the price ticker, charts login, font and
 * feature flags. Loading the class pushes the stored window-alerts flag into
 * AbstractManagedWindow. Constructing an instance pushes the stored font into FontFactory. The
 * JTrader state captured at construction, together with the session context's enabled state, picks
 * the account selection default. Hot keys are stored as two ints under keys derived from a
 * caller-given name.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.FontFactory;

import java.awt.Font;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

public final class GUIGeneralSettings {
    public static final String TAB_ON_TOP = "tabOnTop";
    public static final String TICKET_ON_TOP = "ticketOnTop";
    public static final String BUY_TICKET_ON_TOP = "buyTicketOnTop";
    public static final String SELL_TICKET_ON_TOP = "sellTicketOnTop";
    public static final String SELECTOR_ON_TOP = "selectorOnTop";
    public static final String DOM_ON_TOP = "domOnTop";
    public static final String DOME_ON_TOP = "domeOnTop";
    public static final String FILL_ON_TOP = "fillOnTop";
    public static final String HOTQUOTES_ON_TOP = "hotQuotesOnTop";
    public static final String STATUS_ON_TOP = "statusOnTop";
    public static final String POSITION_ON_TOP = "positionOnTop";
    public static final String MATRIX_ON_TOP = "matrixOnTop";
    public static final String MEL_ON_TOP = "melOnTop";
    public static final String OPTIONS_ON_TOP = "optionsOnTop";

    /**
     * Values for the account selection method: getAccountSelectionMethod falls back to
     * SELECTION_POPUP in an enabled non-JTrader session and to SELECTION_COMBO in every other
     * case.
     */
    public static final int SELECTION_POPUP = 1;
    public static final int SELECTION_COMBO = 2;

    public static final String CHARTS_USERNAME_KEY = "chartsUsername";
    public static final String CHARTS_USERNAME_DEFAULT = "";
    public static final String CHARTS_DOMAIN_KEY = "chartsDomain";
    public static final String CHARTS_DOMAIN_DEFAULT = "http://charts-mq.example/";

    public static final String ENABLE_PULLALL_KEY = "enablePullAll";
    public static final String ENABLE_AUTOCOMPLETE_KEY = "enableAutoComplete";
    public static final String ENABLE_JTRADER_SETTINGS_KEY = "enableJtraderSettings";

    /**
     * Suffixes joined to a hot key name with a "." to form its two storage keys, e.g. the name
     * "HIT" gives "HIT.keyCode" and "HIT.keyMod"; both default to 0 when nothing is stored.
     */
    public static final String HOTKEY_KEY_CODE_KEY = "keyCode";
    public static final String HOTKEY_KEY_MODIFIER_KEY = "keyMod";
    public static final int HOTKEY_KEY_CODE_DEFAULT = 0;
    public static final int HOTKEY_KEY_MODIFIER_DEFAULT = 0;

    public static final String LIVE_QUOTES_KEY = "livequotes";
    public static final String STATUS_KEY = "status";
    public static final String MATRIX_KEY = "Matrix";
    public static final String DOME_KEY = "dome";
    public static final String DOM_KEY = "dom";
    public static final String MEL_KEY = "mel";
    public static final String POSITION_KEY = "position";
    public static final String SETTINGS_KEY = "settings";
    public static final String PULL_ALL_FOR_ACCOUNT_KEY = "PULL_ALL_ACCOUNT";
    public static final String PULL_ALL_FOR_CONTRACT_KEY = "PULL_ALL_CONTRACT";
    public static final String PULL_ALL_CONTRACT_BUYS_KEY = "PULL_ALL_BUYS";
    public static final String PULL_ALL_CONTRACT_SELLS_KEY = "PULL_ALL_SELLS";
    public static final String HIT_KEY = "HIT";
    public static final String TAKE_KEY = "TAKE";
    public static final String SHOW_TOOLBAR_KEY = "showToolbar";
    public static final String HIDE_TOOLBAR_KEY = "hideToolbar";
    public static final String NW_HOTQUOTES_KEY = "NW_HOTQUOTES";
    public static final String NW_MATRIX_KEY = "NW_MATRIX";
    public static final String NW_STATUS_KEY = "NW_STATUS";
    public static final String NW_POSITIONS_KEY = "NW_POSITIONS";
    public static final String NW_REPORTS_KEY = "NW_REPORTS";
    public static final String NW_ACCOUNTS_KEY = "NW_ACCOUNTS";
    public static final String NW_OPTIONS_KEY = "NW_OPTIONS";
    public static final String NW_STRATEGIES_KEY = "NW_STRATEGIES";

    private static final String PRICE_TICKER_BAR_SIZE_KEY = "priceTickerBarSize";
    private static final String PRICE_TICKER_SELECTED_ONLY_KEY =
        "priceTickerSelectedOnly";
    private static final int PRICE_TICKER_BAR_SIZE = 6;
    private static final boolean PRICE_TICKER_SELECTED_ONLY = false;

    private static final String ALLOW_BULK_HACK = "allowBulk";

    private static final String DEFAULT_IMPLIED_KEY = "implieds";
    private static final String DISPLAY_ALERTS_POPUP_KEY = "displayAlertsPopup";
    private static final String DISPLAY_FILL_ALERTS_POPUP_KEY =
        "displayFillAlertsPopup";

    private static final String DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY =
        "displayOrderFilledAlertsPopup";
    private static final String FILTER_FILL_ALERTS_POPUP_KEY =
        "filterFillAlertsPopup";
    private static final String FILTER_ORDER_FILLED_ALERTS_POPUP_KEY =
        "filterOrderFilledAlertsPopup";
    private static final String DISPLAY_RFQ_ALERTS_POPUP_KEY =
        "displayRFQAlertsPopup";
    private static final String AUDIBLE_ALERTS_KEY = "audibleAlerts";
    private static final String WINDOW_ALERTS_KEY = "windowAlerts";

    public static final boolean DEFAULT_ALERTS_POPUP = true;
    public static final boolean DEFAULT_DISPLAY_FILL_ALERTS_POPUP = true;
    public static final boolean DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP = false;
    public static final boolean DEFAULT_FILTER_FILL_ALERTS_POPUP = false;
    public static final boolean DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP = false;
    public static final boolean DEFAULT_RFQ_ALERTS_POPUP = false;
    public static final boolean DEFAULT_AUDIBLE_ALERTS = true;
    public static final boolean DEFAULT_WINDOW_ALERTS = true;

    private static final String MESSAGES_TO_FRONT_KEY = "messagesToFront";
    private static final boolean DEFAULT_MESSAGES_TO_FRONT = true;

    private static final String CHECK_IMMEDIATE_ELECTION =
        "checkImmediateElection";
    private static final String SAVE_ALERTS = "saveAlerts";
    private static final boolean DEFAULT_CHECK_IMMEDIATE_ELECTION = true;
    private static final boolean DEFAULT_SAVE_ALERTS = true;
    private static final String ACCOUNT_SELECTION_KEY = "accountSelectionMethod";
    /**
     * Used only for a non-JTrader session whose context is enabled; JTrader sessions use
     * JT_ACCOUNT_SELECTION_DEFAULT as their fallback, and disabled contexts return it outright.
     */
    private static final int ACCOUNT_SELECTION_DEFAULT = SELECTION_POPUP;
    private static final int JT_ACCOUNT_SELECTION_DEFAULT = SELECTION_COMBO;
    private static final String HOT_QUOTES_LOTS_KEY = "hotQuotesLots";
    private static final String MULTIPLE_TICKETS = "MultipleTickets";
    private static final String SPLIT_SPINNERS_KEY = "splitSpinners";
    private static final boolean SPLIT_SPINNERS_DEFAULT = false;
    private static final String HUNG_PRISM_KEY = "hungPrismAlert";
    private static final String PRICE_ALARMS_ENABLED_KEY = "priceAlarmsEnabled";
    private static final String LOTS_STEP_KEY = "lotsStep";
    private static final String SELECT_ON_CLICK_KEY = "selectOnClick";
    private static final int DEFAULT_HUNG_PRISM_ALERT = 5;

    public static final String FONT_NAME_KEY = "GENERAL_FONT_NAME";
    public static final String FONT_SIZE_KEY = "GENERAL_FONT_SIZE";
    public static final String FONT_BOLD_KEY = "GENERAL_FONT_BOLD";
    public static final String FONT_ITALIC_KEY = "GENERAL_FONT_ITALIC";

    public static final boolean DEFAULT_FONT_BOLD = false;
    public static final boolean DEFAULT_FONT_ITALIC = false;
    /**
     * Computed from FontFactory when the class loads; getFontName and getFontSize fall back to
     * these when nothing is stored.
     */
    public static final String DEFAULT_FONT_NAME = FontFactory.getDefaultFamily();
    public static final int DEFAULT_FONT_SIZE = FontFactory.getDefaultFontSize();

    public static final int MIN_FONT_SIZE = 3;
    public static final int MAX_FONT_SIZE = 48;

    static {
        // Runs once at class load, before any instance exists, and reads the store returned by
        // GUISettings.getSettings() rather than the one handed to the constructor.
        AbstractManagedWindow.setQueryOnCloseRequired(
            GUISettings.getSettings().getBoolean(WINDOW_ALERTS_KEY, DEFAULT_WINDOW_ALERTS));
    }

    private GUISettings settings;

    /**
     * Config's user Preferences node, read directly rather than through the settings store.
     */
    private Preferences preferences = Config.getUserNode();

    /**
     * Captured once per instance, so getAccountSelectionMethod uses the JTrader state that held
     * when this object was built.
     */
    private boolean jtraderSession =
        SessionContext.getSessionContext().isJTrader();

    /**
     * Read from the Preferences node under "useJTToolBar" when the instance is made, true when
     * that entry is absent.
     */
    private boolean useJtToolBar =
        preferences.getBoolean("useJTToolBar", true);

    /**
     * Field initialisers have already run, so preferences and jtraderSession are set; the font
     * built by getFont is pushed into FontFactory here, and the font setters below only write the
     * store without calling FontFactory.
     */
    GUIGeneralSettings(GUISettings settings) {
        this.settings = settings;
        FontFactory.getInstance().setFont(getFont());
    }

    public KeyStroke getHotKey(String key) {

        // Reads "<key>.keyCode" and "<key>.keyMod", each 0 when absent, and builds
        // KeyStroke.getKeyStroke(code, modifiers); with nothing stored under "HIT" the result has
        // code 0 and no modifiers, which setHotKeyFallback treats as unset.
        return KeyStroke.getKeyStroke(settings.getInt(key
                + "." + HOTKEY_KEY_CODE_KEY, HOTKEY_KEY_CODE_DEFAULT),
            settings.getInt(key + "." + HOTKEY_KEY_MODIFIER_KEY,
                HOTKEY_KEY_MODIFIER_DEFAULT));
    }

    public KeyStroke getStoredHotKey(String key) {
        // Same reads and defaults as getHotKey; every is/getStored getter in this class likewise
        // repeats the key and default of its partner.
        return KeyStroke.getKeyStroke(settings.getInt(key
                + "." + HOTKEY_KEY_CODE_KEY, HOTKEY_KEY_CODE_DEFAULT),
            settings.getInt(key + "." + HOTKEY_KEY_MODIFIER_KEY,
                HOTKEY_KEY_MODIFIER_DEFAULT));
    }

    public String getChartsUsername() {
        return settings.getString(CHARTS_USERNAME_KEY, CHARTS_USERNAME_DEFAULT);
    }

    public String getChartsDomain() {
        return settings.getString(CHARTS_DOMAIN_KEY, CHARTS_DOMAIN_DEFAULT);
    }

    public void setChartsUsername(String username) {
        settings.putString(CHARTS_USERNAME_KEY, "General",
            username);
    }

    public void setChartsDomain(String domain) {
        settings.putString(CHARTS_DOMAIN_KEY, "General",
            domain);
    }

    public boolean isSplitSpinners() {
        return settings.getBoolean(SPLIT_SPINNERS_KEY, SPLIT_SPINNERS_DEFAULT);
    }

    public void setSplitSpinners(boolean split) {
        settings.putBoolean(SPLIT_SPINNERS_KEY, "General", split);
    }

    public int getAccountSelectionMethod() {
        // Three cases: a JTrader session reads the stored method, defaulting to SELECTION_COMBO;
        // otherwise an enabled session context reads it, defaulting to SELECTION_POPUP; otherwise
        // SELECTION_COMBO is returned and any stored value is ignored. jtraderSession is fixed at
        // construction, while isEnabled is asked on each call.
        if (jtraderSession) {
            return settings.getInt(ACCOUNT_SELECTION_KEY,
                JT_ACCOUNT_SELECTION_DEFAULT);
        } else if (SessionContext.getSessionContext().isEnabled()) {
            return settings.getInt(ACCOUNT_SELECTION_KEY, ACCOUNT_SELECTION_DEFAULT);
        } else {
            return JT_ACCOUNT_SELECTION_DEFAULT;
        }
    }

    public int getStoredAccountSelectionMethod() {
        // Same three-way choice as getAccountSelectionMethod.
        if (jtraderSession) {
            return settings.getInt(ACCOUNT_SELECTION_KEY, JT_ACCOUNT_SELECTION_DEFAULT);
        } else if (SessionContext.getSessionContext().isEnabled()) {
            return settings.getInt(ACCOUNT_SELECTION_KEY, ACCOUNT_SELECTION_DEFAULT);
        } else {
            return JT_ACCOUNT_SELECTION_DEFAULT;
        }
    }

    public int getPriceTickerBarSize() {
        return settings.getInt(PRICE_TICKER_BAR_SIZE_KEY,
            PRICE_TICKER_BAR_SIZE);
    }

    public int getStoredPriceTickerBarSize() {
        return settings.getInt(PRICE_TICKER_BAR_SIZE_KEY,
            PRICE_TICKER_BAR_SIZE);
    }

    /**
     * The number of prices a price ticker shows when no one has set it.
     */
    public int getDefaultPriceTickerBarSize() {
        // Asks the store for its default under the key instead of any stored size.
        return settings.getDefaultInt(PRICE_TICKER_BAR_SIZE_KEY, PRICE_TICKER_BAR_SIZE);
    }

    public boolean isPriceTickerSelectedOnly() {
        return settings.getBoolean(PRICE_TICKER_SELECTED_ONLY_KEY,
            PRICE_TICKER_SELECTED_ONLY);
    }

    public boolean isDisplayAlertsPopup() {
        return settings.getBoolean(DISPLAY_ALERTS_POPUP_KEY, DEFAULT_ALERTS_POPUP);
    }

    public boolean isStoredDisplayAlertsPopup() {
        return settings.getBoolean(DISPLAY_ALERTS_POPUP_KEY, DEFAULT_ALERTS_POPUP);
    }

    public boolean isDisplayFillAlertsPopup() {
        return settings.getBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY,
            DEFAULT_DISPLAY_FILL_ALERTS_POPUP);
    }

    public boolean isDisplayOrderFilledAlertsPopup() {
        return settings.getBoolean(DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY,
            DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP);
    }

    public boolean isStoredDisplayOrderFilledAlertsPopup() {
        return settings.getBoolean(DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY,
            DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP);
    }

    public boolean isStoredDisplayFillAlertsPopup() {
        return settings.getBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY,
            DEFAULT_DISPLAY_FILL_ALERTS_POPUP);
    }
    
    /**
     * Returns false whatever is stored; no key is read.
     */
    public boolean isDisabledAlertsPopup() {
        return false;
    }

    public boolean isFilterFillAlertsPopup() {
        return settings.getBoolean(FILTER_FILL_ALERTS_POPUP_KEY,
            DEFAULT_FILTER_FILL_ALERTS_POPUP);
    }

    public boolean isFilterOrderFilledAlertsPopup() {
        return settings.getBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY,
            DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP);
    }

    public boolean isStoredFilterFillAlertsPopup() {
        return settings.getBoolean(FILTER_FILL_ALERTS_POPUP_KEY,
            DEFAULT_FILTER_FILL_ALERTS_POPUP);
    }

    public boolean isStoredFilterOrderFilledAlertsPopup() {
        return settings.getBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY,
            DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP);
    }

    /**
     * RFQ pop-ups are off when nothing is stored, unlike the general and fill alert pop-ups, which
     * default on.
     */
    public boolean isDisplayRfqAlertsPopup() {
        return settings.getBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, DEFAULT_RFQ_ALERTS_POPUP);
    }

    public boolean isStoredDisplayRfqAlertsPopup() {
        return settings.getBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, DEFAULT_RFQ_ALERTS_POPUP);
    }

    public boolean isAudibleAlerts() {
        return settings.getBoolean(AUDIBLE_ALERTS_KEY, DEFAULT_AUDIBLE_ALERTS);
    }

    public boolean isStoredAudibleAlerts() {
        return settings.getBoolean(AUDIBLE_ALERTS_KEY, DEFAULT_AUDIBLE_ALERTS);
    }

    public boolean isWindowAlerts() {
        // Reads the store on each call; the flag given to AbstractManagedWindow at class load is a
        // separate copy taken once.
        return settings.getBoolean(WINDOW_ALERTS_KEY, DEFAULT_WINDOW_ALERTS);
    }

    public boolean isStoredWindowAlerts() {
    	return settings.getBoolean(WINDOW_ALERTS_KEY, DEFAULT_WINDOW_ALERTS);
    }
    
    public boolean isMessagesToFront() {
        return settings.getBoolean(MESSAGES_TO_FRONT_KEY, DEFAULT_MESSAGES_TO_FRONT);
    }

    public boolean isStoredMessagesToFront() {
        return settings.getBoolean(MESSAGES_TO_FRONT_KEY, DEFAULT_MESSAGES_TO_FRONT);
    }

    public int getHungPrismAlert() {
        return settings.getInt(HUNG_PRISM_KEY, DEFAULT_HUNG_PRISM_ALERT);
    }

    public int getStoredHungPrismAlert() {
        return settings.getInt(HUNG_PRISM_KEY, DEFAULT_HUNG_PRISM_ALERT);
    }

    public boolean isNamedFlag(String key) {
        // The caller supplies the key, which reaches the store unchanged; an absent key reads
        // false, and setNamedFlag writes such flags under the "General" group.
        return settings.getBoolean(key, false);
    }

    public boolean isStoredNamedFlag(String key) {
        return settings.getBoolean(key, false);
    }

    public void setHotKey(String key, KeyStroke hotkey) {
        // Builds the same "<key>.keyCode" and "<key>.keyMod" names that getHotKey concatenates, so
        // the two must stay in step.
        String keyCodeKey =
            (new StringBuffer(20).append(key).append(".")
            .append(HOTKEY_KEY_CODE_KEY)).toString();
        String keyModKey =
            (new StringBuffer(20).append(key).append(".")
            .append(HOTKEY_KEY_MODIFIER_KEY)).toString();

        if (hotkey != null) {
            // A non-null stroke stores its key code and modifier mask as two ints.
            settings.putInt(keyCodeKey, "General",
                hotkey.getKeyCode());
            settings.putInt(keyModKey, "General",
                hotkey.getModifiers());
        } else {
            // For a null stroke, null is passed through putString under both keys instead of
            // writing ints.
            settings.putString(keyCodeKey, "General",
                null);
            settings.putString(keyModKey, "General",
                null);
        }
    }
    
    /**
     * Only the key code is tested, so a stored modifier alongside code 0 still counts as unset and
     * is overwritten; a null hotkey passed here reaches setHotKey's null branch.
     */
    public void setHotKeyFallback(String key, KeyStroke hotkey) {
        // Writes the same "<key>.keyCode" and "<key>.keyMod" keys that getHotKey reads, while no
        // key is stored there, so a key the user chose stays.
        if (getHotKey(key).getKeyCode() == HOTKEY_KEY_CODE_DEFAULT) {
            setHotKey(key, hotkey);
        }
    }

    public void setAccountSelectionMethod(int method) {
        // Any int is stored; nothing here checks it against SELECTION_POPUP or SELECTION_COMBO.
        settings.putInt(ACCOUNT_SELECTION_KEY, "General",
            method);
    }

    public void setNamedFlag(String key, boolean val) {
        settings.putBoolean(key, "General", val);
    }

    public void setPriceTickerBarSize(int size) {
        // No range check; the size goes straight to the store.
        settings.putInt(PRICE_TICKER_BAR_SIZE_KEY, "General",
            size);
    }

    public void setDisplayAlertsPopup(boolean enable) {
        settings.putBoolean(DISPLAY_ALERTS_POPUP_KEY, "General",
            enable);
    }

    public void setDisplayFillAlertsPopup(boolean enable) {
        settings.putBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY, "General",
            enable);
    }

    public void setDisplayOrderFilledAlertsPopup(boolean enable) {
        settings.putBoolean(DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY,
            "General", enable);
    }

    public void setFilterOrderFilledAlertsPopup(boolean enable) {
        settings.putBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY,
            "General", enable);
    }

    public void setFilterFillAlertsPopup(boolean enable) {
        settings.putBoolean(FILTER_FILL_ALERTS_POPUP_KEY, "General",
            enable);
    }

    public void setDisplayRfqAlertsPopup(boolean enable) {
        settings.putBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, "General",
            enable);
    }

    public void setAudibleAlerts(boolean enable) {
        settings.putBoolean(AUDIBLE_ALERTS_KEY, "General", enable);
    }

    public void setWindowAlerts(boolean enable) {
        // Only writes the store; AbstractManagedWindow keeps the flag it was given when this class
        // loaded.
        settings.putBoolean(WINDOW_ALERTS_KEY, "General", enable);
    }    

    public void setMessagesToFront(boolean enable) {
        settings.putBoolean(MESSAGES_TO_FRONT_KEY,
            "General", enable);
    }

    public void setHungPrismAlert(int minutes) {
        settings.putInt(HUNG_PRISM_KEY, "General", minutes);
    }

    public void setImplieds(boolean enable) {
        settings.putBoolean(DEFAULT_IMPLIED_KEY, "General",
            enable);
    }

    public boolean isImplieds() {
        // Implied prices are on when nothing is stored; getDefaultImplieds asks the store for its
        // default under the same key instead.
        return settings.getBoolean(DEFAULT_IMPLIED_KEY, true);
    }

    /**
     * Whether implied prices are shown when no one has set it.
     */
    public boolean getDefaultImplieds() {
        return settings.getDefaultBoolean(DEFAULT_IMPLIED_KEY, true);
    }

    public boolean isStoredImplieds() {
        return settings.getBoolean(DEFAULT_IMPLIED_KEY, true);
    }

    public void setCheckImmediateElection(boolean enable) {
        settings.putBoolean(CHECK_IMMEDIATE_ELECTION,
            "General", enable);
    }

    public boolean isCheckImmediateElection() {
        return settings.getBoolean(CHECK_IMMEDIATE_ELECTION,
            DEFAULT_CHECK_IMMEDIATE_ELECTION);
    }

    public void setSaveAlerts(boolean enable) {
        settings.putBoolean(SAVE_ALERTS, "General", enable);
    }

    public boolean isSaveAlerts() {
        return settings.getBoolean(SAVE_ALERTS, DEFAULT_SAVE_ALERTS);
    }

    public boolean isEnablePullAll() {
        // Pull-all is on when nothing is stored, while the JTrader settings flag below is off by
        // default.
        return settings.getBoolean(ENABLE_PULLALL_KEY, true);
    }

    public void setEnablePullAll(boolean enable) {
        settings.putBoolean(ENABLE_PULLALL_KEY, "General",
            enable);
    }

    public boolean isEnableAutoComplete() {
        return settings.getBoolean(ENABLE_AUTOCOMPLETE_KEY, true);
    }

    public boolean isEnableJtraderSettings() {
        return settings.getBoolean(ENABLE_JTRADER_SETTINGS_KEY, false);
    }

    public void setEnableAutoComplete(boolean enable) {
        settings.putBoolean(ENABLE_AUTOCOMPLETE_KEY, "General",
            enable);
        // Besides storing the flag, applies it at once through AutoTextField's static setter,
        // whereas isEnableAutoComplete only reads the store.
        AutoTextField.setAutoComplete(enable);
    }
    
    public void setEnableJtraderSettings(boolean enable) {
        settings.putBoolean(ENABLE_JTRADER_SETTINGS_KEY, "General",
            enable);
    }    

    public boolean isFontBold() {
        return settings.getBoolean(FONT_BOLD_KEY, DEFAULT_FONT_BOLD);
    }

    public void setFontBold(boolean enable) {
        settings.putBoolean(FONT_BOLD_KEY, "General", enable);
    }

    public boolean isFontItalic() {
        return settings.getBoolean(FONT_ITALIC_KEY, DEFAULT_FONT_ITALIC);
    }

    public void setFontItalic(boolean enable) {
        settings.putBoolean(FONT_ITALIC_KEY, "General", enable);
    }

    public String getFontName() {
        return settings.getString(FONT_NAME_KEY, DEFAULT_FONT_NAME);
    }

    public void setFontName(String name) {
        settings.putString(FONT_NAME_KEY, "General", name);
    }

    public int getFontSize() {
        return settings.getInt(FONT_SIZE_KEY, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        // No check against MIN_FONT_SIZE or MAX_FONT_SIZE is made here.
        settings.putInt(FONT_SIZE_KEY, "General", size);
    }

    public Font getFont() {
        // The style is the OR of java.awt.Font constants (PLAIN 0, BOLD 1, ITALIC 2), so bold with
        // italic gives 3 and neither gives 0; name and size fall back to FontFactory's defaults
        // when unset.
        return new Font(getFontName(),
            (isFontBold() ? Font.BOLD : Font.PLAIN) |
            (isFontItalic() ? Font.ITALIC : Font.PLAIN), getFontSize());
    }

    /**
     * Whether price alarms go on; when they are switched off the alarms on are put off.
     */
    public boolean isPriceAlarmsEnabled() {
        return settings.getBoolean(PRICE_ALARMS_ENABLED_KEY, true);
    }

    /**
     * The step between the lots a lots ticker offers.
     */
    public int getLotsStep() {
        // A step of 1 is used when none is stored.
        return settings.getInt(LOTS_STEP_KEY, 1);
    }

    /**
     * Whether clicking a row of a contract table makes its tradable the selected one.
     */
    public boolean isSelectOnClick() {
        return settings.getBoolean(SELECT_ON_CLICK_KEY, true);
    }
}
