/*
 * Serves as the factory and settings holder for Reflector trading windows. It builds RflrWindow
 * instances, placing each new one to the right of the last and wrapping across the screen. It also
 * supplies the colour palette, trade initiators and settings screens the tool offers, and holds
 * display and control options for all its windows. Options are written to and read from a
 * "reflector" child of the Preferences node given to saveState and loadState, and loadState falls
 * back to the DEFAULT_ constants when a key is missing. Some setters report changes through the
 * inherited change support, while the boolean control setters fire nothing and rely on
 * fireControlPropertyChange.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.eetrader.ui.toolbar.WindowFactory;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.reflector.actions.DimeBidButtonInitiator;
import com.peltalor.tools.reflector.actions.DimeOfferButtonInitiator;
import com.peltalor.tools.reflector.actions.LeftClickDomeBidInitiator;
import com.peltalor.tools.reflector.actions.LeftClickDomeOfferInitiator;
import com.peltalor.tools.reflector.actions.RightClickDomeBidInitiator;
import com.peltalor.tools.reflector.actions.RightClickDomeOfferInitiator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

/**
 * Each RflrWindow it creates gets this instance passed in, so every window of the tool reads its
 * options and colours from one shared object.
 */
public class RflrTool extends AbstractTradingTool implements WindowFactory {
	/**
	 * Used both as a preference key in saveState/loadState and as the property name fired by
	 * setInsideMarketStyle, so listeners and stored data depend on this one string.
	 */
	public static final String INSIDE_MARKET_STYLE = "insidemarketstyle";
	static final String TOOL_NAME = "Reflector";
	/**
	 * Shared by getTooltip, createButton and TradeAction.toString; a key missing from the bundle
	 * makes getString throw MissingResourceException.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Loaded into flashCount and flashInterval when the preference store has no value; the setters
	 * below fire property changes when these are changed at runtime.
	 */
	public static final int DEFAULT_FLASH_INTERVAL = 100;
	public static final int DEFAULT_NUMBER_OF_FLASHES = 3;
	public static final int DEFAULT_MAX_ROWS_IN_TICKER = 0;
	/**
	 * Values 1 to 3 stored in marketIndicatorSize and saved as INDICATORSIZE; the default is 2,
	 * the medium size.
	 */
	public static final int LARGE_INSIDE_MARKET_INDICATOR = 3;
	public static final int MEDIUM_INSIDE_MARKET_INDICATOR = 2;
	public static final int SMALL_INSIDE_MARKET_INDICATOR = 1;
	public static final int DEFAULT_INSIDE_MKT_SIZE = MEDIUM_INSIDE_MARKET_INDICATOR;
	private int marketIndicatorSize = DEFAULT_INSIDE_MKT_SIZE;
	
    /**
     * These defaults are public, static and not final, so anything that reassigns one changes the
     * value used by later loadState calls and by new instances' field initialisers.
     */
    public static boolean DEFAULT_HOLD_CONTROL_ENABLED = true;
    public static boolean DEFAULT_CHANGE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_LOTS_KEYPAD_ENABLED = false;
    public static boolean DEFAULT_FLATTEN_CONTROL_ENABLED = true;
    public static boolean DEFAULT_REVERSE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_RESET_CONTROL_ENABLED = true;
    public static boolean DEFAULT_TICK_SIZE_CONTROL_ENABLED = true;
    public static boolean DEFAULT_GOTO_CONTROL_ENABLED = true;
    public static boolean DEFAULT_ACCOUNT_CONTROL_ENABLED = true;
    public static boolean DEFAULT_REFERENCE_CONTROL_ENABLED = false;
    public static boolean DEFAULT_DOME_CONFIG_ENABLED = false;
    public static boolean DEFAULT_IOP_CENTERING_ENABLED = false;
	public static boolean DEFAULT_REVERSE_SCROLL_DIRECTION_ENABLED = true;
    public static boolean DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED = false;
    
	/**
	 * Preference keys under the "reflector" node; renaming one makes loadState miss values stored
	 * under the old name and fall back to the default.
	 */
	private static final String ENABLE_HOLD_CONTROL = "ENABLE_HOLD_CONTROL";
	private static final String ENABLE_LOTS_KEYPAD = "ENABLE_LOTS_KEYPAD";
	private static final String ENABLE_FLATTEN_CONTROL = "ENABLE_FLATTEN_CONTROL";
	private static final String ENABLE_REVERSE_CONTROL = "ENABLE_REVERSE_CONTROL";
	private static final String ENABLE_RESET_CONTROL = "ENABLE_RESET_CONTROL";
	private static final String ENABLE_TICK_SIZE_CONTROL = "ENABLE_TICK_SIZE_CONTROL";
	private static final String ENABLE_GOTO_CONTROL = "ENABLE_GOTO_CONTROL";
	private static final String ENABLE_ACCOUNT_CONTROL = "ENABLE_ACCOUNT_CONTROL";
	private static final String ENABLE_REFERENCE = "ENABLE_REFERENCE"; 
	private static final String ENABLE_DOME_CONTROL = "ENABLE_DOME_CONTROL";
	private static final String ENABLE_IOP_CENTERING_CONTROL = "ENABLE_IOP_CENTERING_CONTROL";
	private static final String ENABLE_INDICATE_OUTSIDE_ORDERS = "ENABLE_INDICATE_OUTSIDE_ORDERS";
	private static final String REVERSE_ACTION = "REVERSE_ACTION";
	private static final String FLATTEN_ACTION = "FLATTEN_ACTION";
	/**
	 * Property names fired by fireControlPropertyChange and fireDomControlPropertyChange;
	 * listeners must compare against these exact strings.
	 */
	public static final String ENABLE_CONTROL_PROPERTY_CHANGE = "ENABLE_CONTROL_PROPERTY_CHANGE";
	public static final String ENABLE_DOM_CONTROL_PROPERTY_CHANGE = "ENABLE_DOM_CONTROL_PROPERTY_CHANGE";
	
	/**
	 * Quantity amend modes held in volumeAmend and stored as VOLUMEAMEND; FIFO (1) is the default
	 * when nothing is stored.
	 */
	public static final int SPLIT_AMEND = 3;
	public static final int VOLUME_AMEND = 2;
	public static final int FIFO_AMEND = 1;
	public static final int DEFAULT_AMEND = FIFO_AMEND;
	
	private int volumeAmend = DEFAULT_AMEND;
	
	/**
	 * Starting compact window size; loadState replaces compactSize with the stored COMPACTWIDTH
	 * and COMPACTHEIGHT when they exist.
	 */
	public static final int DEFAULT_COMPACT_WIDTH = 320;
	public static final int DEFAULT_COMPACT_HEIGHT = 500;
	
	/**
	 * IS_4K_DISPLAY is inherited and doubles the default large size, for example 375 by 675
	 * becomes 750 by 1350; createWindow uses this width and height as its cascade step.
	 */
	public static final int DEFAULT_LARGE_WIDTH = IS_4K_DISPLAY ? 750 : 375;
	public static final int DEFAULT_LARGE_HEIGHT = IS_4K_DISPLAY ? 1350 : 675;
	
	/**
	 * Default colours shared by several GUIColor entries below, for example REALLY_LIGHT_GRAY
	 * backs both ORDER_STATE_BACKGROUND and PRICE_NORMAL_BACKGROUND.
	 */
	private static final Color REALLY_LIGHT_GRAY = new Color(230, 230, 230);
	private static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
	private static final Color DULL_GREEN = new Color(192, 228, 192);
	private static final Color EGGSHELL = new Color(255, 241, 194);

	/**
	 * Each instance starts with its own Dimension objects; setLargeSize and loadState replace the
	 * reference rather than changing these in place.
	 */
	Dimension compactSize = new Dimension(DEFAULT_COMPACT_WIDTH, DEFAULT_COMPACT_HEIGHT);
	Dimension largeSize = new Dimension(DEFAULT_LARGE_WIDTH, DEFAULT_LARGE_HEIGHT);
	
	/**
	 * Price amend modes stored as PRICEAMEND; loadState uses FIX (1) when no value is stored.
	 */
	public static final int FIX_PRICE_AMEND = 1;
	public static final int DROP_PRICE_AMEND = 2;
	public static final int DEFAULT_PRICE_AMEND = FIX_PRICE_AMEND;
	
	private static final Color DEFAULT_GRID_COLOR = new Color(122, 138, 153);
	/**
	 * Has no initialiser, so it holds 0, which matches neither FIX_PRICE_AMEND nor
	 * DROP_PRICE_AMEND, until loadState or setPriceAmend sets it.
	 */
	private int priceAmend;
	
	/**
	 * Static colours shared by every Reflector window; each takes a fallback Color such as
	 * REALLY_LIGHT_GRAY or a GUIColors global as its default.
	 */
	public static final GUIColor ORDER_STATE_BACKGROUND = new GUIColor("Reflector", "orderStateBackground", REALLY_LIGHT_GRAY, "orderStateBackground");
	public static final GUIColor ORDER_STATE_FOREGROUND = new GUIColor("Reflector", "orderStateForeground", Color.BLACK, "orderStateForeground");
	public static final GUIColor ORDER_STATE_FOREGROUND_STOP = new GUIColor("Reflector", "orderStateStopForeground", Color.BLACK, "orderStateStopForeground");
	public static final GUIColor ORDER_STATE_BACKGROUND_STOP = new GUIColor("Reflector", "orderStateStopBackground", Color.GREEN, "orderStateStopBackground");
	public static final GUIColor ORDER_STATE_EMPTY = new GUIColor("Reflector", "orderStateEmpty", DEFAULT_GRID_COLOR, "orderStateEmpty");
	public static final GUIColor PRICE_NORMAL_BACKGROUND = new GUIColor("Reflector", "priceNormalBackground", REALLY_LIGHT_GRAY, "priceNormalBackground");
	public static final GUIColor PRICE_NORMAL_FOREGROUND = new GUIColor("Reflector", "priceNormalForeground", Color.BLACK, "priceNormalForeground");
	public static final GUIColor PRICE_LAST_BACKGROUND = new GUIColor("Reflector", "priceLastBackground", DULL_GREEN, "priceLastBackground");
	public static final GUIColor PRICE_LAST_FOREGROUND = new GUIColor("Reflector", "priceLastForeground", Color.BLACK, "priceLastForeground");
	public static final GUIColor PRICE_CHANGE_BACKGROUND = new GUIColor("Reflector", "priceChangeBackground", EGGSHELL, "priceChangeBackground");
	public static final GUIColor PRICE_CHANGE_FOREGROUND = new GUIColor("Reflector", "priceChangeForeground", Color.BLACK, "priceChangeForeground");
	public static final GUIColor PRICE_INSIDE_BACKGROUND = new GUIColor("Reflector", "priceInsideBackground", LIGHT_GRAY, "priceInsideBackground");
	public static final GUIColor PRICE_INSIDE_FOREGROUND = new GUIColor("Reflector", "priceInsideForeground", Color.BLACK, "priceInsideForeground");
	public static final GUIColor PRICE_OUTSIDE_BACKGROUND = new GUIColor("Reflector", "priceOutsideBackground", LIGHT_GRAY, "priceOutsideBackground");
	public static final GUIColor PRICE_OUTSIDE_FOREGROUND = new GUIColor("Reflector", "priceOutsideForeground", Color.BLACK, "priceOutsideForeground");
	public static final GUIColor PRICE_OUTSIDE_LIMIT_BACKGROUND = new GUIColor("Reflector", "priceOutsideLimitBackground", LIGHT_GRAY, "priceOutsideLimitBackground");
	public static final GUIColor PRICE_OUTSIDE_LIMIT_FOREGROUND = new GUIColor("Reflector", "priceOutsideLimitForeground", REALLY_LIGHT_GRAY, "priceOutsideLimitForeground");
	public static final GUIColor VOLUME_BID_BACKGROUND = new GUIColor("Reflector", "volumeBidBackground", GUIColors.GLOBAL_BUY_DULL, "volumeBidBackground");
	public static final GUIColor VOLUME_BID_FOREGROUND = new GUIColor("Reflector", "volumeBidForeground", Color.BLACK, "volumeBidForeground");	
	public static final GUIColor VOLUME_OFFER_BACKGROUND = new GUIColor("Reflector", "volumeOfferBackground", GUIColors.GLOBAL_SELL_DULL, "volumeOfferBackground");
	public static final GUIColor VOLUME_OFFER_FOREGROUND = new GUIColor("Reflector", "volumeOfferForeground", Color.BLACK, "volumeOfferForeground");
	public static final GUIColor BEST_BID_FOREGROUND = new GUIColor("Reflector", "bestBidForeGround", GUIColors.GLOBAL_BUY_BG, "bestBidForeGround");
	public static final GUIColor BEST_OFFER_FOREGROUND = new GUIColor("Reflector", "bestOfferForeGround", GUIColors.GLOBAL_SELL_BG, "bestOfferForeGround");
	public static final GUIColor MARKED_PRICE_BACKGROUND = new GUIColor("Reflector", "markedPrice", GUIColors.COLOR_LIGHT_YELLOW, "markedPrice");
	public static final GUIColor WORKING_PRICE_BACKGROUND = new GUIColor("Reflector", "markedPrice", Color.YELLOW, "workingPrice");
	public static final GUIColor MARKET_INDICATOR_RAISING = new GUIColor("Reflector", "marketIndicatorRaising", GUIColors.GLOBAL_BUY_BG, "marketIndicatorRaising");	
	public static final GUIColor MARKET_INDICATOR_FALLING = new GUIColor("Reflector", "marketIndicatorFalling", GUIColors.GLOBAL_SELL_BG, "marketIndicatorFalling");
	public static final GUIColor OVER_PRICE_BACKGROUND = new GUIColor("Reflector", "overPriceBackground", new Color(125, 175, 175), "overPriceBackground");
	public static final GUIColor OVER_PRICE_FOREGROUND = new GUIColor("Reflector", "overPriceForeground", Color.BLACK, "overPriceForeground");	
	public static final GUIColor UNDER_PRICE_BACKGROUND = new GUIColor("Reflector", "underPriceBackground", new Color(125, 175, 175), "underPriceBackground");
	public static final GUIColor UNDER_PRICE_FOREGROUND = new GUIColor("Reflector", "underPriceForeground", Color.BLACK, "underPriceForeground");
	public static final GUIColor REFERENCE_PRICE_BACKGROUND = new GUIColor("Reflector", "referencePriceBackground", new Color(220, 150, 100), "referencePriceBackground");
	public static final GUIColor REFERENCE_PRICE_FOREGROUND = new GUIColor("Reflector", "referencePriceForeground", Color.BLACK, "referencePriceForeground");
	public static final GUIColor NARIYUKI_BACKGROUND = new GUIColor("Reflector", "nariyukiBackground", new Color(115, 215, 120), "nariyukiBackground");
	public static final GUIColor NARIYUKI_FOREGROUND = new GUIColor("Reflector", "nariyukiForeground", Color.BLACK, "nariyukiForeground");
	public static final GUIColor GRID_COLOR = new GUIColor("Reflector", "gridColor", DEFAULT_GRID_COLOR, "gridColor");
    public static final GUIColor HUNG_PRISM_BACKGROUND = new GUIColor("Reflector", "hungPrism", Color.ORANGE, "hungPrism");
	public static final GUIColor BOTH_PRISM_AND_NON_PRISM_BORDER = new GUIColor("Reflector", "clashColour", Color.BLACK, "clashColour");
	public static final GUIColor VOLUME_BID_DIME_BACKGROUND = new GUIColor("Reflector", "bidDimeColour", GUIColors.GLOBAL_BUY_BG, "bidDimeColour");
	public static final GUIColor VOLUME_OFFER_DIME_BACKGROUND = new GUIColor("Reflector", "offerDimeColour", GUIColors.GLOBAL_SELL_BG, "offerDimeColour");

	/**
	 * Only the colours in this array reach addColorListener, removeColorListener and
	 * getColorPalette. WORKING_PRICE_BACKGROUND, BOTH_PRISM_AND_NON_PRISM_BORDER and the two DIME
	 * backgrounds are not listed, so listeners registered here are not attached to them and the
	 * palette does not offer them.
	 */
	private static final GUIColor[] CONFIGURABLE_COLORS = {ORDER_STATE_BACKGROUND, ORDER_STATE_FOREGROUND, 
														   ORDER_STATE_EMPTY, ORDER_STATE_FOREGROUND_STOP, 
														   ORDER_STATE_BACKGROUND_STOP, PRICE_NORMAL_BACKGROUND, 
														   PRICE_NORMAL_FOREGROUND, PRICE_LAST_BACKGROUND, 
														   PRICE_LAST_FOREGROUND, PRICE_CHANGE_BACKGROUND, 
														   PRICE_CHANGE_FOREGROUND, PRICE_INSIDE_BACKGROUND, 
														   PRICE_INSIDE_FOREGROUND, PRICE_OUTSIDE_BACKGROUND, 
														   PRICE_OUTSIDE_FOREGROUND, VOLUME_BID_BACKGROUND, 
														   VOLUME_BID_FOREGROUND, VOLUME_OFFER_BACKGROUND, 
														   VOLUME_OFFER_FOREGROUND, GRID_COLOR, 
														   BEST_BID_FOREGROUND, BEST_OFFER_FOREGROUND, 
														   MARKED_PRICE_BACKGROUND, HUNG_PRISM_BACKGROUND,
														   MARKET_INDICATOR_RAISING, MARKET_INDICATOR_FALLING,
														   OVER_PRICE_BACKGROUND, OVER_PRICE_FOREGROUND,
														   UNDER_PRICE_BACKGROUND, UNDER_PRICE_FOREGROUND,
														   REFERENCE_PRICE_BACKGROUND, REFERENCE_PRICE_FOREGROUND,
														   NARIYUKI_BACKGROUND, NARIYUKI_FOREGROUND,
														   PRICE_OUTSIDE_LIMIT_BACKGROUND, PRICE_OUTSIDE_LIMIT_FOREGROUND };

	/**
	 * Initialised to true and loaded with true as its fallback, unlike most flags, which use a
	 * DEFAULT_ constant.
	 */
	private boolean marketIndicatorEnabled = true;

	/**
	 * MARKET_INDICATOR_ENABLED is both the property name fired by setMarketIndicatorEnabled and
	 * the preference key; MARKET_INDICATOR_RESET is only ever fired, never stored.
	 */
	public static final String MARKET_INDICATOR_ENABLED = "MARKET_INDICATOR_ENABLED";
	public static final String MARKET_INDICATOR_RESET = "MARKET_INDICATOR_RESET";
	public static final String REVERSE_SCROLL_DIRECTION = "ENABLE_REVERSE_SCROLL_DIRECTION";

	/**
	 * Registers the listener with all configurable colours.
	 */
	public void addColorListener(PropertyChangeListener l) {
		// Adds the same listener to each of the 36 palette colours, so one change to any of them
		// reaches it; calling twice registers it twice on each colour.
		for (GUIColor color : CONFIGURABLE_COLORS) {
			color.addPropertyChangeListener(l);
		}
	}

	/**
	 * Removes the listener from all configurable colours.
	 */
	public void removeColorListener(PropertyChangeListener l) {
		// Must get the same listener object that was added, or it stays attached to every colour.
		for (GUIColor color : CONFIGURABLE_COLORS) {
			color.removePropertyChangeListener(l);
		}
	}

	/**
	 * Cascade position for the next window from createWindow; it is per instance and is never
	 * reset except by the wrap rules in createWindow.
	 */
	int nextWindowX = 0;
	int nextWindowY = 0;
	/**
	 * Six singleton initiators for left and right clicks on bid and offer, plus the dime bid and
	 * offer buttons; the array is static and returned as is by getTradeInitiators.
	 */
	private static final TradeInitiator[] tradeInitiators = new TradeInitiator[] {
			LeftClickDomeBidInitiator.INSTANCE,
			LeftClickDomeOfferInitiator.INSTANCE,
			RightClickDomeBidInitiator.INSTANCE,
			RightClickDomeOfferInitiator.INSTANCE,
			DimeBidButtonInitiator.INSTANCE,
			DimeOfferButtonInitiator.INSTANCE};

	/**
	 * Static and built lazily, so every RflrTool instance shares the screens built for whichever
	 * instance first called getSettingsScreens.
	 */
	private static ArrayList<SettingsScreen> settingScreens;

	public RflrTool() {
		super(true, true, false);
	}

	/**
	 * @return Returns the visibleByDefault.
	 */
	@Override
	public boolean isVisibleByDefault() {
		// Constant answer; the tool is always visible by default whatever the stored settings.
		return true;
	}

	/**
	 * 
	 * @return Returns the multiInstance.
	 */
	@Override
	public boolean isEnabledForAccount() {
		// Constant false regardless of account; no per-account state is consulted.
		return false;
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}
	
	@Override
	public String getTooltip() {
		return bundle.getString("ReflectorTabTip");
	}
	
	@Override
	public AbstractButton createButton(DesktopController desktopController) {
		return new TradingToolButton(this, bundle, desktopController);
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		// Returns the shared static array itself, so a caller that writes into it changes the
		// initiators for every instance.
		return tradeInitiators;
	}

	@Override
	public ManagedWindow createWindow() {
		// Built with no order handler and no tradable; createWindowForTradable sets the tradable
		// afterwards.
		RflrWindow window = new RflrWindow(null, null, this);
		window.setLocation(new Point(nextWindowX, nextWindowY));
		
		// The step always uses largeSize, even for windows shown at the compact size, so compact
		// windows are spaced by the large width.
		Dimension d = largeSize;
		// Advances the cascade before checking the screen; for example, on a screen from x 0 and
		// 1920 wide with a 375-wide step, windows open at x 0, 375, 750, 1125 and 1500, then
		// nextWindowX becomes 1875.
		nextWindowX = (int) (nextWindowX + d.getWidth());
		Rectangle screenBounds = GuiUtils.getScreenBounds(window, nextWindowX, nextWindowY);
		// Wraps when fewer than 100 pixels of screen remain to the right: 1875 exceeds 0 + 1920 -
		// 100 = 1820, so x returns to the screen's left edge and y moves down by the screen's top
		// plus the large height.
		if (nextWindowX > screenBounds.x + screenBounds.width - 100) {
			nextWindowX = screenBounds.x;
			nextWindowY = (int) (nextWindowY + (screenBounds.y + d.getHeight()));
		}
		// Sends the next window back to the screen's top once y passes 100 pixels above the
		// bottom; with a 1080-high screen from y 0, a y of 675 is kept but 1350 resets to 0.
		if (nextWindowY > screenBounds.y + screenBounds.getHeight() - 100d) {
			 nextWindowY = screenBounds.y;
		}
		// The window is shown before it is returned; callers such as createWindowForList still add
		// it to a desktop themselves.
		window.setVisible(true);
		return window;
	}
	
	@Override
	public ManagedWindow createWindowForList(ArrayList marketList) {
		ManagedWindow mw = null;
		// Caps the number of windows opened from one list at eight; later entries are ignored.
		int tabs = 8; // opens at most 8 windows
		// hasNext is tested first, so the counter is only decremented when another market exists;
		// each entry must be a Tradable or the cast throws ClassCastException.
		for (Iterator it = marketList.iterator(); it.hasNext() && tabs-- > 0; ) {
			Tradable t = (Tradable) it.next();
			mw = createWindowForTradable(t);
			// Each new window is added to the desktop that is active at that moment.
			DesktopController.getInstance().getActiveDesktop().addWindow(mw);	
		}
		// Only the last window created is returned, and null when the list is empty.
		return mw;		
	}
	
	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		// createWindow already places and shows the window; the tradable is set afterwards and the
		// window is shown again.
		RflrWindow mw = (RflrWindow) createWindow();
		mw.setTradable(tradable);
		mw.setVisible(true);
		
		return mw;
	}
	
	@Override
	public GUIColor[] getColorPalette() {
		// Returns the shared static array, so changes to its entries affect every instance.
		return CONFIGURABLE_COLORS;
	}

	/**
	 * Runtime values of the flash, ticker and control options; loadState overwrites all of them
	 * and saveState writes them back.
	 */
	private int flashCount = DEFAULT_NUMBER_OF_FLASHES;
	private int flashInterval = DEFAULT_FLASH_INTERVAL;
	private int maxRowsInTicker = DEFAULT_MAX_ROWS_IN_TICKER;
	private boolean holdControlEnabled = DEFAULT_HOLD_CONTROL_ENABLED;
	private boolean changeControlEnabled = DEFAULT_CHANGE_CONTROL_ENABLED;
	private boolean lotsKeypadEnabled = DEFAULT_LOTS_KEYPAD_ENABLED;
	private boolean flattenControlEnabled = DEFAULT_FLATTEN_CONTROL_ENABLED;
	private boolean reverseControlEnabled = DEFAULT_REVERSE_CONTROL_ENABLED;
	private boolean resetControlEnabled = DEFAULT_RESET_CONTROL_ENABLED;
	private boolean tickSizeControlEnabled = DEFAULT_TICK_SIZE_CONTROL_ENABLED;
	private boolean gotoControlEnabled = DEFAULT_GOTO_CONTROL_ENABLED;
	private boolean accountControlEnabled = DEFAULT_ACCOUNT_CONTROL_ENABLED;
	private boolean referenceControlEnabled = DEFAULT_REFERENCE_CONTROL_ENABLED;
	private boolean domeControlEnabled = DEFAULT_DOME_CONFIG_ENABLED;
	private boolean iopCenteringEnabled = DEFAULT_IOP_CENTERING_ENABLED;
	private boolean indicateOutsideOrdersEnabled = DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED;
   /**
	 * @return Returns the domeControlEnabled.
	 */
	public boolean isDomeControlEnabled() {
		return domeControlEnabled;
	}

	/**
	 * @param domeControlEnabled The domeControlEnabled to set.
	 */
	public void setDomeControlEnabled(boolean domeControlEnabled) {
		this.domeControlEnabled = domeControlEnabled;
	}

	/**
	 * Set only by loadState or the setters; saveState calls name() on both, so they must not be
	 * null when state is saved.
	 */
	private TradeAction reverseAction;
	private TradeAction flattenAction;
	
	/**
	 * The possible actions that the reverse and flatten buttons can have
	 */
	public static enum TradeAction {
		/**
		 * The name of each constant is the resource key for its label and the stored value under
		 * REVERSE_ACTION or FLATTEN_ACTION, so renaming one affects both.
		 */
		NO_ACTION,
		CONFIRM_ACTION,
		DIRECT_TRADE;

		@Override
		public String toString() {
			// Shows the localised label from the bundle rather than the constant's name.
			return bundle.getString(name());
		}
	}
	
	/**
	 * Starts as true, which is also DEFAULT_REVERSE_SCROLL_DIRECTION_ENABLED, the value loadState
	 * falls back to.
	 */
	private boolean reverseScrollDirectionEnabled = true;
	
	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// Built on first call only; the three screens are created with this instance and reused on
		// every later call from any instance.
		if (settingScreens == null) {
			settingScreens = new ArrayList<SettingsScreen>(3);
			settingScreens.add(new TradeInitiatorSettingsScreen(this));
			settingScreens.add(new RflrSettingsScreen(this));
			settingScreens.add(new ColorSettingsScreen(this));
		}
		return settingScreens;
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		// The superclass writes its own state to the node first; this tool's values go into a
		// child node so their keys stay apart from the parent's.
		super.saveState(node);
		node = node.node("reflector");
		node.putInt("FLASHCOUNT", flashCount);
		node.putInt("FLASHINTERVAL", flashInterval);
		node.putInt("MAXROWSINTICKER", maxRowsInTicker);
		node.putInt("INDICATORSIZE", marketIndicatorSize);
		node.putInt("VOLUMEAMEND", volumeAmend);
		node.putInt("PRICEAMEND", priceAmend);
		node.putInt("COMPACTWIDTH", compactSize.width);
		node.putInt("COMPACTHEIGHT", compactSize.height);
		node.putInt("LARGEWIDTH", largeSize.width);
		node.putInt("LARGEHEIGHT", largeSize.height);
		node.putBoolean("MARKET_INDICATOR_ENABLED", marketIndicatorEnabled);
		// The style is stored as its ordinal, so reordering InsideMarketStyle constants changes
		// the meaning of values already stored.
		node.putInt(INSIDE_MARKET_STYLE, insideMarketStyle.ordinal());
		node.putBoolean(ENABLE_HOLD_CONTROL, holdControlEnabled);
		node.putBoolean(ENABLE_LOTS_KEYPAD, lotsKeypadEnabled);
		node.putBoolean(ENABLE_FLATTEN_CONTROL, flattenControlEnabled);
		node.putBoolean(ENABLE_REVERSE_CONTROL, reverseControlEnabled);
		node.putBoolean(ENABLE_RESET_CONTROL, resetControlEnabled);
		node.putBoolean(ENABLE_TICK_SIZE_CONTROL, tickSizeControlEnabled);
		node.putBoolean(ENABLE_GOTO_CONTROL, gotoControlEnabled);
		node.putBoolean(ENABLE_ACCOUNT_CONTROL, accountControlEnabled);
		node.putBoolean(ENABLE_REFERENCE, referenceControlEnabled);
		// Actions are stored by constant name and read back by matching that name in loadState.
		node.put(REVERSE_ACTION, reverseAction.name());
		node.put(FLATTEN_ACTION, flattenAction.name());
		node.putBoolean(ENABLE_DOME_CONTROL, domeControlEnabled);
		node.putBoolean(ENABLE_IOP_CENTERING_CONTROL, iopCenteringEnabled);
		// Written under the key "ENABLE_REVERSE_SCROLL_DIRECTION", which is the value of
		// REVERSE_SCROLL_DIRECTION.
		node.putBoolean(REVERSE_SCROLL_DIRECTION, isReverseScrollDirectionEnabled());
		node.putBoolean(ENABLE_INDICATE_OUTSIDE_ORDERS, indicateOutsideOrdersEnabled);
		
	}	

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		// The superclass reads its state from the parent node before this tool switches to its own
		// child node.
		super.loadState(node);
		node = node.node("reflector");
		// Each value falls back to its DEFAULT_ constant when the key is absent; none of these
		// assignments fires a property change.
		flashCount = node.getInt("FLASHCOUNT", DEFAULT_NUMBER_OF_FLASHES);
		flashInterval = node.getInt("FLASHINTERVAL", DEFAULT_FLASH_INTERVAL);
		maxRowsInTicker = node.getInt("MAXROWSINTICKER", DEFAULT_MAX_ROWS_IN_TICKER);
		volumeAmend = node.getInt("VOLUMEAMEND", DEFAULT_AMEND);
		priceAmend = node.getInt("PRICEAMEND", DEFAULT_PRICE_AMEND);
		
		int cwidth = node.getInt("COMPACTWIDTH", DEFAULT_COMPACT_WIDTH);
		int cheight = node.getInt("COMPACTHEIGHT", DEFAULT_COMPACT_HEIGHT);
		// A new Dimension replaces the old one rather than updating it in place.
		compactSize = new Dimension(cwidth, cheight);
		
		int width = node.getInt("LARGEWIDTH", DEFAULT_LARGE_WIDTH);
		int height = node.getInt("LARGEHEIGHT", DEFAULT_LARGE_HEIGHT);
		largeSize = new Dimension(width, height);
		
		marketIndicatorSize = node.getInt("INDICATORSIZE", DEFAULT_INSIDE_MKT_SIZE);
		marketIndicatorEnabled = node.getBoolean("MARKET_INDICATOR_ENABLED", true);
		// IN_POPUPS is the fallback when nothing is stored.
		int ims = node.getInt(INSIDE_MARKET_STYLE, InsideMarketStyle.IN_POPUPS.ordinal());
		// A stored ordinal outside the current enum range throws ArrayIndexOutOfBoundsException,
		// so the stored value must fit the enum's present constants.
		insideMarketStyle = InsideMarketStyle.values()[ims];
		
		holdControlEnabled = node.getBoolean(ENABLE_HOLD_CONTROL, DEFAULT_HOLD_CONTROL_ENABLED);
		lotsKeypadEnabled = node.getBoolean(ENABLE_LOTS_KEYPAD, DEFAULT_LOTS_KEYPAD_ENABLED);
		flattenControlEnabled = node.getBoolean(ENABLE_FLATTEN_CONTROL, DEFAULT_FLATTEN_CONTROL_ENABLED);
		reverseControlEnabled = node.getBoolean(ENABLE_REVERSE_CONTROL, DEFAULT_REVERSE_CONTROL_ENABLED);
		resetControlEnabled = node.getBoolean(ENABLE_RESET_CONTROL, DEFAULT_RESET_CONTROL_ENABLED);
		tickSizeControlEnabled = node.getBoolean(ENABLE_TICK_SIZE_CONTROL, DEFAULT_TICK_SIZE_CONTROL_ENABLED);
		gotoControlEnabled = node.getBoolean(ENABLE_GOTO_CONTROL, DEFAULT_GOTO_CONTROL_ENABLED);
		accountControlEnabled = node.getBoolean(ENABLE_ACCOUNT_CONTROL, DEFAULT_ACCOUNT_CONTROL_ENABLED);		
		referenceControlEnabled = node.getBoolean(ENABLE_REFERENCE, DEFAULT_REFERENCE_CONTROL_ENABLED);
		domeControlEnabled = node.getBoolean(ENABLE_DOME_CONTROL, DEFAULT_DOME_CONFIG_ENABLED);
		iopCenteringEnabled = node.getBoolean(ENABLE_IOP_CENTERING_CONTROL, DEFAULT_IOP_CENTERING_ENABLED);
		reverseScrollDirectionEnabled = node.getBoolean(REVERSE_SCROLL_DIRECTION, DEFAULT_REVERSE_SCROLL_DIRECTION_ENABLED);
		indicateOutsideOrdersEnabled = node.getBoolean(ENABLE_INDICATE_OUTSIDE_ORDERS, DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED);
		
		// NO_ACTION's name is the fallback. A stored name that matches no constant leaves
		// reverseAction as it was, which before any other assignment is null.
		String reverseActionName = node.get(REVERSE_ACTION, TradeAction.NO_ACTION.name());
		for (TradeAction ta : TradeAction.values()) {
			if (reverseActionName.equals(ta.name())) {
				reverseAction = ta;
			}
		}
		String flattenActionName = node.get(FLATTEN_ACTION, TradeAction.NO_ACTION.name());
		// Same name lookup as for reverseAction; the loop continues after a match, but at most one
		// constant's name can match.
		for (TradeAction ta : TradeAction.values()) {
			if (flattenActionName.equals(ta.name())) {
				flattenAction = ta;
			}
		}
	}
	
	/**
	 * Getter for flash count.
	 * @return
	 */
	public int getFlashCount() {
		return flashCount;
	}
	
	/** 
	 * Setter for the number of flashes to do on a changed price.
	 *  
	 * @param flashCount
	 */
	void setFlashCount(int flashCount) {
		// The previous value is kept so the event carries both old and new values to listeners of
		// "numberOfFlashes".
		int oldFlashCount=this.flashCount;
		this.flashCount = flashCount;
		this.getChangeSupport().firePropertyChange("numberOfFlashes", oldFlashCount, this.flashCount);
	}

	/**
	 * Setter for the interval used in the flashing price cells.  
	 * 
	 * @param flashInterval
	 */
	void setFlashInterval(int flashInterval) {
		int old=this.flashInterval;
		this.flashInterval = flashInterval;
		// Fired as "flashInterval"; like the other setters here it stores any int without range
		// checks.
		this.getChangeSupport().firePropertyChange("flashInterval", old, this.flashInterval);
	}
	
	/**
	 * Setter for the amount of rows in the ticker tape. 
	 * 
	 * @param maxRowsInTicker
	 */
	void setMaxRowsInTicker(int maxRowsInTicker) {
		int oldMaxRows=this.maxRowsInTicker;
		this.maxRowsInTicker = maxRowsInTicker;
		// Fired as "maxRowsInTicker"; the default of 0 comes from DEFAULT_MAX_ROWS_IN_TICKER.
		this.getChangeSupport().firePropertyChange("maxRowsInTicker", oldMaxRows, this.maxRowsInTicker);
	}

	/**
	 * Getter for market indicator size.
	 */
	public int getMarketIndicatorSize() {
		return marketIndicatorSize;
	}

	/**
	 * Getter for the amend type. 
	 */
	public int getPriceAmend() {
		return priceAmend;
	}

	/**
	 * Getter for the amend type. 
	 */
	public int getVolumeAmend() {
		return volumeAmend;
	}

	/**
	 * Setter for the market indicator size.
	 */
	public void setMarketIndicatorSize(int marketIndicatorSize) {
		int old=this.marketIndicatorSize;
		this.marketIndicatorSize = marketIndicatorSize;
		// The property name is "MarketIndicatorSize" with a capital M, unlike the lower-case names
		// used by the flash setters; listeners must match it exactly.
		this.getChangeSupport().firePropertyChange("MarketIndicatorSize", old, this.marketIndicatorSize);
	}

	/**
	 * Setter for the Price amend type.
	 */
	public void setPriceAmend(int option) {
		// Stores the option without firing an event; the new value takes effect only where
		// priceAmend is read later and is persisted by saveState.
		this.priceAmend = option;
	}

	/**
	 * Setter for the quantity amend type.
	 */
	public void setVolumeAmend(int volumeAmend) {
		// Also fires nothing; expected values are FIFO_AMEND, VOLUME_AMEND or SPLIT_AMEND, though
		// any int is accepted.
		this.volumeAmend = volumeAmend;
	}
	/**
	 * Getter for flash interval.
	 */
	public int getFlashInterval() {
		return flashInterval;
	}

	/**
	 * Getter for the max rows in ticker tape.
	 */
	public int getMaxRowsInTicker() {
		return maxRowsInTicker;
	}

	public void setLargeSize(Dimension largeSize) {
		// Changes the step createWindow uses for the next window and the LARGEWIDTH and
		// LARGEHEIGHT written by saveState; no event is fired.
		this.largeSize = largeSize;
	}

	public Dimension getLargeSize() {
		return largeSize;
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		Tradable tradable = context.getTradable();
		OrderHandler orderHandler = context.getOrderHandler();
		// Three cases: no tradable gives an empty window; a tradable without an order handler goes
		// through createWindowForTradable; both present build the window with the context's
		// handler.
		if (tradable == null) {
			return createWindow();
		} else if (orderHandler == null) {
			return createWindowForTradable(tradable);
		} else {
			// Unlike the other paths this window is not placed by the cascade and does not advance
			// nextWindowX or nextWindowY.
			RflrWindow frame = new RflrWindow(orderHandler, tradable, this);
			frame.setVisible(true);
			// Here the window is shown before the tradable is set, the opposite order to
			// createWindowForTradable.
			frame.setTradable(tradable);
			return frame;
		}
	}
	
	@Override
	public ManagedWindow create(OrderHandler orderHandler, ManagedWindow parent) {
		// addRef is called on the handler before the window is built, and orderHandler must not be
		// null or this throws.
		orderHandler.addRef();
		RflrWindow frame = new RflrWindow(orderHandler);
		frame.setVisible(true);
		// Links the new window to the given parent window.
		frame.addChild2(parent);
		// move it to the active desktop if it is not already there
		BaseDesktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
		// A window with no desktop, or one already on the active desktop, is added to the active
		// desktop; a window on another desktop is moved there instead.
		if (frame.getDesktop() == null || frame.getDesktop().equals(activeDesktop)) {
			activeDesktop.addWindow(frame);
		} else {
			DesktopController.getInstance().moveWindowToDesktop(frame, activeDesktop);
		}
		return frame;
	}
	
	/**
	 * @return Returns the marketIndicatorEnabled.
	 */
	public boolean isMarketIndicatorEnabled() {
		return marketIndicatorEnabled;
	}

	/**
	 * Enables or disables the market price movement indicator.
	 * 
	 * @param marketIndicatorEnabled
	 */
	public void setMarketIndicatorEnabled(boolean marketIndicatorEnabled) {
		// Fires only on a real change, so setting the same value twice notifies listeners once.
		if (marketIndicatorEnabled != this.marketIndicatorEnabled) {
			this.marketIndicatorEnabled = marketIndicatorEnabled;
			// The field already holds the new value, so its negation is the old value used in the
			// event.
			this.getChangeSupport().firePropertyChange(MARKET_INDICATOR_ENABLED, !this.marketIndicatorEnabled, this.marketIndicatorEnabled);
		}
	}

	/**
	 * Notifies listeners that the trend indicators should be reset.
	 */
	public void resetMarketIndicator() {
		// Nothing is stored; listeners get a false-to-true change each time, which they treat as a
		// reset request.
		getChangeSupport().firePropertyChange(MARKET_INDICATOR_RESET, false, true);
	}

	private InsideMarketStyle insideMarketStyle = InsideMarketStyle.IN_POPUPS;

	/**
	 * @return Returns the insideMarketStyle.
	 */
	public InsideMarketStyle getInsideMarketStyle() {
		return insideMarketStyle;
	}

	/**
	 * @param insideMarketStyle The insideMarketStyle to set.
	 */
	void setInsideMarketStyle(InsideMarketStyle insideMarketStyle) {
		// Like setMarketIndicatorEnabled this fires only when the style differs, with the old
		// style carried in the event.
		if (insideMarketStyle != this.insideMarketStyle) {
			InsideMarketStyle old = this.insideMarketStyle;
			this.insideMarketStyle = insideMarketStyle;
			changeSupport.firePropertyChange(INSIDE_MARKET_STYLE, old, this.insideMarketStyle);
		}
	}

	/**
	 * @return Returns the changeControlEnabled.
	 */
	public boolean isChangeControlEnabled() {
		return changeControlEnabled;
	}

	/**
	 * @param changeControlEnabled The changeControlEnabled to set.
	 */
	public void setChangeControlEnabled(boolean changeControlEnabled) {
		// This and the other boolean control setters fire no event, so listeners learn of changes
		// only when fireControlPropertyChange is called afterwards.
		this.changeControlEnabled = changeControlEnabled;
	}

	/**
	 * @return Returns the holdControlEnabled.
	 */
	public boolean isHoldControlEnabled() {
		return holdControlEnabled;
	}

	/**
	 * @param holdControlEnabled The holdControlEnabled to set.
	 */
	public void setHoldControlEnabled(boolean holdControlEnabled) {
		this.holdControlEnabled = holdControlEnabled;
	}

	/**
	 * @return the lotsKeypadEnabled
	 */
	public boolean isLotsKeypadEnabled() {
		return lotsKeypadEnabled;
	}

	/**
	 * @param lotsKeypadEnabled the lotsKeypadEnabled to set
	 */
	public void setLotsKeypadEnabled(boolean lotsKeypadEnabled) {
		this.lotsKeypadEnabled = lotsKeypadEnabled;
	}

	/**
	 * @return Returns the flattenControlEnabled.
	 */
	public boolean isFlattenControlEnabled() {
		return flattenControlEnabled;
	}

	/**
	 * @param flattenControlEnabled The flattenControlEnabled to set.
	 */
	public void setFlattenControlEnabled(boolean flattenControlEnabled) {
		this.flattenControlEnabled = flattenControlEnabled;
	}

	/**
	 * @return Returns the reverseControlEnabled.
	 */
	public boolean isReverseControlEnabled() {
		return reverseControlEnabled;
	}

	/**
	 * @param reverseControlEnabled The reverseControlEnabled to set.
	 */
	public void setReverseControlEnabled(boolean reverseControlEnabled) {
		this.reverseControlEnabled = reverseControlEnabled;
	}

	/**
	 * @return Returns the resetControlEnabled.
	 */
	public boolean isResetControlEnabled() {
		return resetControlEnabled;
	}

	/**
	 * @param resetControlEnabled The resetControlEnabled to set.
	 */
	public void setResetControlEnabled(boolean resetControlEnabled) {
		this.resetControlEnabled = resetControlEnabled;
	}
	
	public boolean isTickSizeControlEnabled() {
		return tickSizeControlEnabled;
	}

	public void setTickSizeControlEnabled(boolean tickSizeControlEnabled) {
		this.tickSizeControlEnabled = tickSizeControlEnabled;
	}

	public boolean isGotoControlEnabled() {
		return gotoControlEnabled;
	}

	public void setGotoControlEnabled(boolean gotoControlEnabled) {
		this.gotoControlEnabled = gotoControlEnabled;
	}
	
	public boolean isAccountControlEnabled() {
		return accountControlEnabled;
	}

	/**
	 * Notifies listeners that certain controls were enabled or disabled.
	 */
	public void fireControlPropertyChange() {
		getChangeSupport().firePropertyChange(ENABLE_CONTROL_PROPERTY_CHANGE, false, true);
	}
	
	public void fireDomControlPropertyChange(boolean newValue) {
		// The old value is always the negation of newValue, so the two always differ whichever
		// value is passed.
		getChangeSupport().firePropertyChange(ENABLE_DOM_CONTROL_PROPERTY_CHANGE, !newValue, newValue);
	}
	
	public boolean isReferenceControlEnabled() {
		return referenceControlEnabled;
	}

	public void setReferenceControlEnabled(boolean referenceControlEnabled) {
		this.referenceControlEnabled = referenceControlEnabled;
	}

	public boolean isIopCenteringEnabled() {
		return iopCenteringEnabled;
	}

	public void setIopCenteringEnabled(boolean iopCenteringEnabled) {
		this.iopCenteringEnabled = iopCenteringEnabled;
	}
	
	public boolean isIndicateOutsideOrdersEnabled() {
		return indicateOutsideOrdersEnabled;
	}

	public void setIndicateOutsideOrdersEnabled(boolean indicateOutsideOrdersEnabled) {
		this.indicateOutsideOrdersEnabled = indicateOutsideOrdersEnabled;
	}
	
	public TradeAction getFlattenAction() {
		return flattenAction;
	}

	public void setFlattenAction(TradeAction flattenAction) {
		// A null here makes saveState throw when it calls name() on the action, so callers should
		// pass a TradeAction constant.
		this.flattenAction = flattenAction;
	}

	public TradeAction getReverseAction() {
		return reverseAction;
	}

	public void setReverseAction(TradeAction reverseAction) {
		this.reverseAction = reverseAction;
	}

	public boolean isReverseScrollDirectionEnabled() {
		return reverseScrollDirectionEnabled;
	}

	public void setReverseScrollDirectionEnabled(boolean reverseScrollDirectionEnabled) {
		// No event is fired; the value is written by saveState under REVERSE_SCROLL_DIRECTION.
		this.reverseScrollDirectionEnabled = reverseScrollDirectionEnabled;
	}
}
