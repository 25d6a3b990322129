/*
 * Describes the grid trading tool to the toolbar framework. It opens GrdWindow instances for no
 * tradable, for one tradable, for a list or for a trading context. It also supplies the tool's
 * settings screens, color palette and trade initiators, and holds the display settings those
 * screens edit. The display fields start from the DEFAULT_ constants. loadState reads them from a
 * Preferences node and saveState writes them back under the same keys, with the colors in a child
 * node named color. The price display and layout setters fire property change events only on a
 * real change, while the launch-tool, ticker and name setters just store the value.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.spreadgrid.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.spreadgrid.initiators.RightClickOfferVolumeInitiator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

public class GrdTool extends AbstractTradingTool {

	static public String TOOL_NAME = "Grid";

	private static final String GRID = "GridGroup";

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public static final boolean DEFAULT_INSTRUMENT_NAME_SHOWN = true;

	public static final boolean DEFAULT_PRICE_TICKER_SHOWN = true;
	
	public static final boolean DEFAULT_BID_PRICE_SHOWN = true;

	public static final boolean DEFAULT_OFFER_PRICE_SHOWN = true;

	public static final boolean DEFAULT_LAST_PRICE_SHOWN = true;

	public static final int DEFAULT_PRICE_LAYOUT = 0;

	public static final double DEFAULT_ROW_SCALING_FACTOR = 1.5;

	public static final String DEFAULT_LEFT_CLICK_TOOL = "Dom";

	/**
	 * This is evaluated once when the class is initialised, so a session context must already
	 * exist when GrdTool is first loaded.
	 */
	public static final String DEFAULT_RIGHT_CLICK_TOOL = SessionContext.getSessionContext().isJTrader()?"Reflector":"Status";

	
	
	/**
	 * These may be null when the stored or default name is not found on the toolbar. In that case
	 * saveState writes nothing for them, and the next loadState falls back to the default name.
	 */
	private TradingToolDescriptor leftClickTool;

	private TradingToolDescriptor rightClickTool;

	private boolean bidPriceShown = DEFAULT_BID_PRICE_SHOWN;

	private boolean offerPriceShown = DEFAULT_OFFER_PRICE_SHOWN;

	private boolean lastPriceShown = DEFAULT_LAST_PRICE_SHOWN;

	private int priceLayout = DEFAULT_PRICE_LAYOUT;

	private boolean priceTickersShown = DEFAULT_PRICE_TICKER_SHOWN;
	
	private boolean instrumentNameShown = DEFAULT_INSTRUMENT_NAME_SHOWN;

	private double rowScalingFactor = DEFAULT_ROW_SCALING_FACTOR;

	public static final String LAYOUT_CHANGE = "layout";

	public static final String SCALINGFACTOR_CHANGE = "scalingFactor";

	public static final String BID_DISPLAY_CHANGE = "bidDisplay";

	public static final String OFFER_DISPLAY_CHANGE = "offerDisplay";

	public static final String LAST_DISPLAY_CHANGE = "lastDisplayChange";

	public static final GUIColor GRID_BG = new GUIColor(GRID,
			"GrdBgColor", Color.WHITE, "BgDesc");

	public static final GUIColor GRID_LAST_BG = new GUIColor(GRID,
			"GrdLastBgColor", Color.WHITE, "GrdLastBg");

	public static final GUIColor GRID_POSSIBLE_BG = new GUIColor(GRID,
			"GrdPossibleBgColor", Color.ORANGE, "GrdPossibleBg");

	public static final GUIColor GRID_POSSIBLE_FG = new GUIColor(GRID,
			"GrdPossibleFgColor", Color.BLACK, "GrdPossibleFg");

	public static final GUIColor GRID_INDICATIVE_FRAME = new GUIColor(GRID,
			"GrdIndicativeFrame", Color.ORANGE, "GrdIndicative");

	public static final GUIColor GRID_DIAGONAL_FG = new GUIColor(GRID,
			"GrdDiagonalFgColor", Color.BLACK, "GrdDiagonalFg");

	public static final GUIColor GRID_DIAGONAL_BG = new GUIColor(GRID,
			"GrdDiagonalBgColor", Color.LIGHT_GRAY, "GrdDiagonalBg");

	public static final GUIColor GRID_EMPTY_CELL_BG = new GUIColor(GRID,
			"GrdEmptyCellBgColor", new Color(125, 125, 190), "GrdEmptyCellBg");

	/**
	 * A shared array of eight singleton initiators, one for each mouse button and bid/offer
	 * price/volume pair. getTradeInitiators returns this same array to every caller.
	 */
	private static final TradeInitiator[] tradeinitiators = new TradeInitiator[] {
			LeftClickBidPriceInitiator.INSTANCE,
			LeftClickBidVolumeInitiator.INSTANCE,
			LeftClickOfferPriceInitiator.INSTANCE,
			LeftClickOfferVolumeInitiator.INSTANCE,
			RightClickBidPriceInitiator.INSTANCE,
			RightClickBidVolumeInitiator.INSTANCE,
			RightClickOfferPriceInitiator.INSTANCE,
			RightClickOfferVolumeInitiator.INSTANCE

	};

	ArrayList<SettingsScreen> settingsScreens;
	
	private GUIColor[] gridColors;
	
	/**
	 * In a JTrader session the static TOOL_NAME gets a JT suffix, and getWindowTitle returns that
	 * name.
	 */
	public GrdTool() {
		super(true, true, false);
		if(SessionContext.getSessionContext().isJTrader())
			TOOL_NAME += "JT";
	}

	@Override
	public ManagedWindow createWindow() {
		GrdWindow grdWindow = new GrdWindow(this);
		grdWindow.setVisible(true);
		return grdWindow;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// The three screens are created on the first call and the same list is returned
		// afterwards, so the screens and their panels are built only once per tool.
		if (settingsScreens == null) {
			settingsScreens = new ArrayList<SettingsScreen>();
			settingsScreens.add(new GrdSettingsScreen(this));
			settingsScreens.add(new ColorSettingsScreen(this));
			settingsScreens.add(new TradeInitiatorSettingsScreen(this));
		}
		return settingsScreens;
	}

	@Override
	public AbstractButton createButton(DesktopController desktop) {
		return new TradingToolButton(this, bundle, desktop);
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("GridTabTip");
	}

	@Override
	public boolean isVisibleByDefault() {
		return SessionContext.getSessionContext().getSession().hasFeature(37);
	}

	@Override
	public boolean isAvailable() {
        return !(SessionContext.getSessionContext().isJTrader());
	}
	
	@Override
	public boolean isMaximizable() {
		// The window can be maximised only when the tool is both shown by default for this session
		// and available, which excludes JTrader sessions.
		return (isVisibleByDefault() && isAvailable());
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList tradables) {
		GrdWindow grdWindow = new GrdWindow(this, tradables);
		grdWindow.setVisible(true);
		return grdWindow;
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		// Wraps the single tradable in a one-element list, so both entry points build the window
		// through the same GrdWindow constructor.
		ArrayList tradables = new ArrayList();
		tradables.add(tradable);
		return createWindowForList(tradables);
	}

	@Override
	public GUIColor[] getColorPalette() {
		// Built lazily with seven entries. GRID_BG is not among them, so it is not loaded, saved
		// or offered for editing through the palette.
		if (gridColors == null) {
			gridColors = new GUIColor[] { 
					GRID_LAST_BG, 
					GRID_INDICATIVE_FRAME, 
					GRID_POSSIBLE_BG,
					GRID_POSSIBLE_FG, 
					GRID_DIAGONAL_BG,
					GRID_DIAGONAL_FG, 
					GRID_EMPTY_CELL_BG 
				};
		}
		return gridColors;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return tradeinitiators;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);

		// Launch tools are stored by window title and resolved back through findTool. That works
		// because saveState writes getWindowTitle of the same descriptor.
		String left = node.get("LEFT_CLICK_ON_LAST_VOLUME",
				DEFAULT_LEFT_CLICK_TOOL);
		leftClickTool = (TradingToolDescriptor) ToolBarModel.getInstance()
				.findTool(left);

		String right = node.get("RIGHT_CLICK_ON_LAST_VOLUME", DEFAULT_RIGHT_CLICK_TOOL);
		rightClickTool = (TradingToolDescriptor) ToolBarModel.getInstance()
				.findTool(right);

		// A missing key keeps the current field value, which is the DEFAULT_ constant on a fresh
		// tool.
		bidPriceShown = node.getBoolean("BID_PRICE_SHOWN", bidPriceShown);
		offerPriceShown = node.getBoolean("OFFER_PRICE_SHOWN", offerPriceShown);
		lastPriceShown = node.getBoolean("LAST_PRICE_SHOWN", lastPriceShown);
		priceLayout = node.getInt("PRICE_LAYOUT", priceLayout);
		// For JTrader the fallback is the negation of the current value, so a fresh tool with
		// ticker display on reads false when nothing is stored.
		if(SessionContext.getSessionContext().isJTrader())
			priceTickersShown = node.getBoolean("PRICE_TIKERS", !priceTickersShown);
		else
			priceTickersShown = node.getBoolean("PRICE_TIKERS", priceTickersShown);
		instrumentNameShown = node.getBoolean("INSTRUMENT_NAME_SHOWN", instrumentNameShown);
		rowScalingFactor = node.getDouble("ROWSCALINGFACTOR",
				DEFAULT_ROW_SCALING_FACTOR);

		Preferences colors = node.node("color");
		// The loop calls getColorPalette in its condition, which builds gridColors before it is
		// indexed, even when loadState runs before any other palette request.
		for (int i = 0; i < getColorPalette().length; i++) {
			gridColors[i].loadState(colors);
		}

	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);

		// A null launch tool leaves any earlier stored name in the node untouched.
		if (leftClickTool != null)
			node.put("LEFT_CLICK_ON_LAST_VOLUME", leftClickTool
					.getWindowTitle());

		if (rightClickTool != null)
			node.put("RIGHT_CLICK_ON_LAST_VOLUME", rightClickTool
					.getWindowTitle());

		node.putInt("PRICE_LAYOUT", priceLayout);
		node.putBoolean("BID_PRICE_SHOWN", bidPriceShown);
		node.putBoolean("OFFER_PRICE_SHOWN", offerPriceShown);
		node.putBoolean("LAST_PRICE_SHOWN", lastPriceShown);
		node.putBoolean("PRICE_TIKERS", priceTickersShown);
		node.putBoolean("INSTRUMENT_NAME_SHOWN", instrumentNameShown);
		node.putDouble("ROWSCALINGFACTOR", rowScalingFactor);

		Preferences colors = node.node("color");
		for (int i = 0; i < getColorPalette().length; i++) {
			gridColors[i].saveState(colors);
		}
	}

	public void setLeftClickTool(TradingToolDescriptor d) {
		leftClickTool = d;
	}

	public void setRightClickTool(TradingToolDescriptor d) {
		rightClickTool = d;
	}

	public TradingToolDescriptor getLeftClickTool() {
		return leftClickTool;
	}

	public TradingToolDescriptor getRightClickTool() {
		return rightClickTool;
	}

	public boolean isPriceTickersShown() {
		return priceTickersShown;
	}

	public void setPriceTickersShown(boolean priceTickersShown) {
		this.priceTickersShown = priceTickersShown;
	}
	
	public boolean isInstrumentNameShown() {
		return instrumentNameShown;
	}

	public void setInstrumentNameShown(boolean instrumentNameShown) {
		this.instrumentNameShown = instrumentNameShown;
	}

	public void setBidPriceShown(boolean bidPriceShown) {
		// The event is fired only when the value changes, so the old value is always the negation
		// of the new one.
		if (bidPriceShown != this.bidPriceShown) {
			this.bidPriceShown = bidPriceShown;
			getChangeSupport().firePropertyChange(BID_DISPLAY_CHANGE,
					!bidPriceShown, bidPriceShown);
		}
	}

	public void setOfferPriceShown(boolean offerPriceShown) {
		if (offerPriceShown != this.offerPriceShown) {
			this.offerPriceShown = offerPriceShown;
			getChangeSupport().firePropertyChange(OFFER_DISPLAY_CHANGE,
					!offerPriceShown, offerPriceShown);
		}
	}

	public void setLastPriceShown(boolean lastPriceShown) {
		if (lastPriceShown != this.lastPriceShown) {
			this.lastPriceShown = lastPriceShown;
			getChangeSupport().firePropertyChange(LAST_DISPLAY_CHANGE,
					!lastPriceShown, lastPriceShown);
		}
	}

	public boolean isBidPriceShown() {
		return bidPriceShown;
	}

	public boolean isLastPriceShown() {
		return lastPriceShown;
	}

	public boolean isOfferPriceShown() {
		return offerPriceShown;
	}

	/**
	 * The layout is the price layout combo index, 0 for horizontal and 1 for vertical, as set by
	 * the settings panel.
	 */
	public void setPriceLayout(int layout) {
		if (priceLayout != layout) {
			int old = priceLayout;
			priceLayout = layout;
			getChangeSupport().firePropertyChange(LAYOUT_CHANGE, old, layout);
		}
	}

	public int getPriceLayout() {
		return priceLayout;
	}

	/**
	 * There is no equality check here, so every commit from the settings panel fires a change
	 * event, even when the factor is unchanged.
	 */
	public void setRowScalingFactor(double rowSize) {
		double old = this.rowScalingFactor;
		this.rowScalingFactor = rowSize;
		getChangeSupport().firePropertyChange(SCALINGFACTOR_CHANGE,
				new Double(old), new Double(rowScalingFactor));
	}

	public double getRowScalingFactor() {
		return rowScalingFactor;
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		ManagedWindow mw = null;
		// A single tradable takes priority over a list. An empty or null list, or a null context,
		// falls through to an empty window from createWindow.
		if (context != null) {
			if (context.getTradable() != null)
				mw = createWindowForTradable(context.getTradable());
			else if (context.getTradables() != null
					&& !context.getTradables().isEmpty())
				mw = createWindowForList(context.getTradables());
		}
		if (mw == null)
			mw = createWindow();
		return mw;
	}

}
