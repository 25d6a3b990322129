/*
 * Reads and writes display preferences through a shared GUISettings store: fonts, colours, colour
 * timings, price formatting, DOME bid/offer layout and the report extension. Each getter pairs a
 * storage key with a built-in default. Most getters read the store on every call, but the price
 * change colour time and the LCD price flag are cached after their first read, and their setters
 * keep that cache in step. Changes to the TAG order indicator are announced to listeners
 * registered through a PropertyChangeSupport. The strategy-leg, activation-confirm and
 * sub-position flags live only in fields of this object and are never written to the store.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.MutableColor;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class GUIDisplaySettings {
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";

    private static final String DEFAULT_FONT_KEY = "defaultFont";
    /**
     * Taken from FontFactory once, when the class loads, and returned by getDefaultFont whenever
     * no font is stored under its key.
     */
    private static final Font DEFAULT_FONT = FontFactory.getDefaultFont();
    private static final String MINIMUM_FONT_SIZE_KEY = "minimumFontSize";
    private static final String MAXIMUM_FONT_SIZE_KEY = "maximumFontSize";
    /**
     * Bounds used only when nothing is stored under the minimum and maximum size keys, so stored
     * values replace them.
     */
    private static final int MINIMUM_FONT_SIZE = 3;
    private static final int MAXIMUM_FONT_SIZE = 48;
    private static final String PRICE_CHANGE_COLOR_TIME_KEY = "priceChangeColorTime";
    private static final String ON_MARKET_COLOR_TIME_KEY = "onMarketColorTime";
    private static final String ON_MARKET_ALWAYS_SHOWN_KEY = "onMarketAlwaysShown";
    private static final String FLASH_BID_OFFER_KEY = "flashBidOfferPrices";
    private static final String SHOW_LAST_VOLUME_COLOUR_CHANGE = "showLastVolumeColourChange";

    private static final int PRICE_CHANGE_COLOR_TIME = 5;
    private static final int ON_MARKET_COLOR_TIME = 0;
    private static final boolean ON_MARKET_ALWAYS_SHOWN = false;
    private static final boolean DEFAULT_FLASH_BID_OFFER = true;
    private static final String DISPLAY_FRACTIONAL_PRICES_KEY = "displayFractionalPrices";
    private static final String DISPLAY_LCD_PRICES_KEY = "displayLCDPrices";
    private static final boolean DISPLAY_FRACTIONAL_PRICES = false;
    private static final boolean DISPLAY_LCD_PRICES = false;
    private static final String ENABLE_TAG_ORDER_INDICATOR_KEY = "enableTAGOrderIndicator";
    private static final boolean ENABLE_TAG_ORDER_INDICATOR = false;
    private static final String REPORTS_REQUIRED_KEY = "reportsRequired";
    private static final boolean REPORTS_REQUIRED = false;
    private static final String DOME_BID_OFFER_LOCATION_KEY = "DOMEBidOfferLocation";

    /**
     * Public so callers can compare a location with the value used when nothing is stored;
     * getDomeBidOfferLocation, getStoredDomeBidOfferLocation and getDefaultDomeBidOfferLocation
     * all fall back to it.
     */
    public static final int DEFAULT_DOME_BID_OFFER_LOCATION = 0;

    private static final String DOME_BID_OFFER_BUTTONS_KEY = "DOMEBidOfferButtons";
    private static final String REPORT_SAVE_EXTENSION = "ReportSaveExtension";
    public static final boolean DOME_CLASSIC_VIEW_DEFAULT = false;
    
    public static final int REFLECTOR_NO_OF_ROWS = 1;
    public static final int REFLECTOR_NO_OF_ROWS_DEFAULT = 10;
    
    /**
     * Backing fields for the strategy-leg, activation-confirm and sub-position options; they start
     * false in every new instance, and no method here loads or saves them, so their values last
     * only as long as this object.
     */
    private boolean primaryFlag = false;
    private boolean secondaryFlag = false;
    private boolean tertiaryFlag = false;
    private boolean quaternaryFlag = false;

    public static final String REFLECTOR_NO_OF_ROWS_KEY = "Reflector row count";

    /**
     * Property name carried by the events that setEnableTagOrderIndicator fires; listeners see
     * this name, not the storage key ENABLE_TAG_ORDER_INDICATOR_KEY.
     */
    public static final String TAG_MARKET_INDICATOR = "TAGMarketIndicator";

    private GUISettings settings;

    // -1 until the value has been read from the settings
    private int cachedPriceChangeColorTime = -1;
    /**
     * Created in the constructor so listeners can be added as soon as the object exists; this
     * object is the source of every event it fires.
     */
    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Package-private, so only code in this package builds one; every getter and setter goes
     * through the settings passed in, and nothing checks it for null.
     */
    GUIDisplaySettings(GUISettings settings) {
        this.settings = settings;
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

    public Font getDefaultFont() {
        return settings.getFont(DEFAULT_FONT_KEY, DEFAULT_FONT);
    }

    public int getMinimumFontSize() {
        return settings.getInt(MINIMUM_FONT_SIZE_KEY, MINIMUM_FONT_SIZE);
    }

    public int getMaximumFontSize() {
        return settings.getInt(MAXIMUM_FONT_SIZE_KEY, MAXIMUM_FONT_SIZE);
    }

    public MutableColor getColorScheme(int colorScheme) {
        // GUIColors turns the scheme index into both the storage key and the fallback colour; the
        // result is typed as MutableColor.
        return settings.getColor(GUIColors.getKey(colorScheme), GUIColors.getDefaultColor(colorScheme));
    }

    /**
     * The default (not the user's) colour of the colour scheme.
     */
    public Color getDefaultColor(int colorScheme) {
        // Unlike getColor, asks the store for its default under the scheme's key instead of any
        // colour the user stored.
        return settings.getDefaultColor(GUIColors.getKey(colorScheme), GUIColors.getDefaultColor(colorScheme));
    }

    public Color getColor(int colorScheme) {
        // Makes the same store call as getColorScheme but hands the result back typed as plain
        // Color.
        return settings.getColor(GUIColors.getKey(colorScheme), GUIColors.getDefaultColor(colorScheme));
    }

    public int getPriceChangeColorTime() {
        // -1 marks "not read yet", so the store is read once and later calls return the field; a
        // stored value of -1 matches the marker and is therefore read again on every call.
        if (cachedPriceChangeColorTime == -1) {
            cachedPriceChangeColorTime = settings.getInt(PRICE_CHANGE_COLOR_TIME_KEY, PRICE_CHANGE_COLOR_TIME);
        }
        return cachedPriceChangeColorTime;
    }

    /**
     * Skips the cache and reads the store each time, so it shows a value written straight to the
     * store even while getPriceChangeColorTime still returns an older cached one.
     */
    public int getStoredPriceChangeColorTime() {
        return settings.getInt(PRICE_CHANGE_COLOR_TIME_KEY, PRICE_CHANGE_COLOR_TIME);
    }

    public int getOnMarketColorTime() {
        return settings.getInt(ON_MARKET_COLOR_TIME_KEY, ON_MARKET_COLOR_TIME);
    }

    public boolean isOnMarketAlwaysShown() {
        return settings.getBoolean(ON_MARKET_ALWAYS_SHOWN_KEY, ON_MARKET_ALWAYS_SHOWN);
    }

    public boolean isDisplayFractionalPrices() {
        return settings.getBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, DISPLAY_FRACTIONAL_PRICES);
    }

    /**
     * Reads the same key with the same default as isDisplayFractionalPrices; the tag indicator,
     * flash and last-volume stored getters below match their partners the same way.
     */
    public boolean isStoredDisplayFractionalPrices() {
        return settings.getBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, DISPLAY_FRACTIONAL_PRICES);
    }

    public boolean isEnableTagOrderIndicator() {
        return settings.getBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY, ENABLE_TAG_ORDER_INDICATOR);
    }

    public boolean isStoredEnableTagOrderIndicator() {
        return settings.getBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY, ENABLE_TAG_ORDER_INDICATOR);
    }

    public void setEnableTagOrderIndicator(boolean flag) {
        settings.putBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY,
            "MiscGroup", flag);
        // PropertyChangeSupport fires only when the old and new values differ; passing !flag as
        // the old value means an event goes out on every call, even when the stored value was
        // already flag.
        propertyChangeSupport.firePropertyChange(TAG_MARKET_INDICATOR, !flag, flag);
    }

    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        propertyChangeSupport.addPropertyChangeListener(pListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener pListener) {
        propertyChangeSupport.removePropertyChangeListener(pListener);
    }

    /**
     * Cache for the LCD flag; a boolean has no spare value to mean "not read yet", so
     * lcdPricesLoaded carries that instead of a sentinel.
     */
    private boolean lcdPricesLoaded = false;
    private boolean lcdPrices = false;

    public boolean isDisplayLcdPrices() {

        // Reads the store on the first call only; after that the cached value is returned until
        // setDisplayLcdPrices replaces it.
        if (!lcdPricesLoaded) {
            lcdPrices = settings.getBoolean(DISPLAY_LCD_PRICES_KEY, DISPLAY_LCD_PRICES);
            lcdPricesLoaded = true;
        }

        return lcdPrices;
    }

    /**
     * Reads the store directly, bypassing the cache that isDisplayLcdPrices keeps.
     */
    public boolean isStoredDisplayLcdPrices() {
        return settings.getBoolean(DISPLAY_LCD_PRICES_KEY, DISPLAY_LCD_PRICES);
    }

    public int getDomeBidOfferLocation() {
        return settings.getInt(DOME_BID_OFFER_LOCATION_KEY, DEFAULT_DOME_BID_OFFER_LOCATION);
    }

    /**
     * The side of the DOME the bids are shown on when no one has set it.
     */
    public int getDefaultDomeBidOfferLocation() {
        return settings.getDefaultInt(DOME_BID_OFFER_LOCATION_KEY, DEFAULT_DOME_BID_OFFER_LOCATION);
    }

    public int getStoredDomeBidOfferLocation() {
        return settings.getInt(DOME_BID_OFFER_LOCATION_KEY, DEFAULT_DOME_BID_OFFER_LOCATION);
    }

    public boolean isFlashBidOfferPrices() {
        return settings.getBoolean(FLASH_BID_OFFER_KEY, DEFAULT_FLASH_BID_OFFER);
    }

    public boolean isShowLastVolumeColourChange() {
        // No named constant here: the last-volume colour change is off when nothing is stored, as
        // in isStoredShowLastVolumeColourChange.
        return settings.getBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, false);
    }

    public String getReportSaveExtension() {
        // Returns "txt" when no extension is stored.
        return settings.getString(REPORT_SAVE_EXTENSION, "txt");
    }

    public void setReportSaveExtension(String ext) {
        // The middle argument of each put call is a group label: misc options use "MiscGroup",
        // colour timings and flashing use "ColorsGroup", and number formats use "NumbersGroup".
        settings.putString(REPORT_SAVE_EXTENSION, "MiscGroup", ext);
    }

    public boolean isStoredFlashBidOfferPrices() {
        return settings.getBoolean(FLASH_BID_OFFER_KEY, DEFAULT_FLASH_BID_OFFER);
    }

    public boolean isStoredShowLastVolumeColourChange() {
        return settings.getBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, false);
    }

    public void setColor(int colorScheme, Color color) {
        // The group label comes from GUIColors for the scheme, rather than a fixed string as in
        // the other setters.
        settings.putColor(GUIColors.getKey(colorScheme), GUIColors.getGroup(colorScheme), color);
    }

    public void setPriceChangeColorTime(int seconds) {
        // Updates the cache before the store so getPriceChangeColorTime returns the new value
        // without a read; passing -1 leaves the cache marked unread, so the next get reads the
        // store again.
        cachedPriceChangeColorTime = seconds;
        settings.putInt(PRICE_CHANGE_COLOR_TIME_KEY, "ColorsGroup", seconds);
    }

    public void setOnMarketColorTime(int minutes) {
        settings.putInt(ON_MARKET_COLOR_TIME_KEY, "ColorsGroup", minutes);
    }

    public void setOnMarketAlwaysShown(boolean shown) {
        settings.putBoolean(ON_MARKET_ALWAYS_SHOWN_KEY, "ColorsGroup", shown);
    }

    public int getReflectorRowCount() {
        return settings.getInt(REFLECTOR_NO_OF_ROWS_KEY, REFLECTOR_NO_OF_ROWS_DEFAULT);
    }

    public void setReflectorRowCount(int count) {
        // Written as decimal text through putString, e.g. 12 is stored as "12".
        settings.putString(REFLECTOR_NO_OF_ROWS_KEY, "MiscGroup", "" + count);
    }

    public void setDisplayFractionalPrices(boolean fractional) {
        settings.putBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, "NumbersGroup", fractional);
    }

    public void setDisplayLcdPrices(boolean lcd) {
        // Sets the cache and marks it loaded before writing, so isDisplayLcdPrices returns lcd
        // without reading the store.
        lcdPrices = lcd;
        lcdPricesLoaded = true;
        settings.putBoolean(DISPLAY_LCD_PRICES_KEY, "NumbersGroup", lcd);
    }


    public void setDomeBidOfferLocation(int location) {
        // Filed under the group label "DOME" rather than one of the other group labels.
        settings.putInt(DOME_BID_OFFER_LOCATION_KEY, "DOME", location);
   }

    public void setFlashBidOfferPrices(boolean flash) {
        settings.putBoolean(FLASH_BID_OFFER_KEY, "ColorsGroup", flash);
    }

    public void setShowLastVolumeColourChange(boolean flash) {
        settings.putBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, "ColorsGroup", flash);
    }

    /**
     * Whether the confirmation of a new strategy order shows its legs.
     */
    public void setShowStrategyLegsOnNew(boolean show) {
        this.primaryFlag = show;
    }

    public boolean isShowStrategyLegsOnNew() {
        return this.primaryFlag;
    }

    /**
     * Whether the confirmation of a strategy order amendment shows its legs.
     */
    public void setShowStrategyLegsOnAmend(boolean show) {
        this.secondaryFlag = show;
    }

    public boolean isShowStrategyLegsOnAmend() {
        return this.secondaryFlag;
    }

    /**
     * Whether activating and deactivating orders is confirmed.
     */
    public void setOrderActivationConfirm(boolean confirm) {
        this.tertiaryFlag = confirm;
    }

    public boolean isConfirmActivation() {
        return this.tertiaryFlag;
    }

    /**
     * Whether the reflector shows the sub position (of close-yesterday trading) of the position.
     */
    public boolean isShowSubPosition() {
        return this.quaternaryFlag;
    }

    public void setShowSubPosition(boolean show) {
        this.quaternaryFlag = show;
    }
}
