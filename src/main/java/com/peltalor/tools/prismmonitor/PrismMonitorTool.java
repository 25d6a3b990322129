/*
 * Registers the prism monitor as a trading tool that creates PrismMonitorWindow instances. The
 * tool is visible and available only when the session reports feature 4. It also holds the last
 * window bounds. Windows set these bounds whenever they move or resize, and read them when they
 * open. loadState and saveState move the bounds to and from a Preferences node, so they survive
 * restarts.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.util.Message;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PrismMonitorTool extends AbstractTradingTool {

	public final static String TOOL_NAME = "PrismMonitor";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Status colors fall back to the global buy and sell colors. getColorPalette returns null, so
	 * this tool does not list them there.
	 */
	public final static GUIColor COLOR_STATUS_BUY_BG = new GUIColor(TOOL_NAME, "StatusBuyBgColor", GUIColors.GLOBAL_BUY_BG,
	        "BuyBgDesc");
	public final static GUIColor COLOR_STATUS_BUY_FG = new GUIColor(TOOL_NAME, "StatusBuyFgColor", GUIColors.GLOBAL_BUY_FG,
	        "BuyFgDesc");
	public final static GUIColor COLOR_STATUS_SELL_BG = new GUIColor(TOOL_NAME, "StatusSellBgColor", GUIColors.GLOBAL_SELL_BG,
	        "SellBgDesc");
	public final static GUIColor COLOR_STATUS_SELL_FG = new GUIColor(TOOL_NAME, "StatusSellFgColor", GUIColors.GLOBAL_SELL_FG,
	        "SellFgDesc");

	/**
	 * Preference keys for the window bounds. loadState restores the bounds only if all four keys
	 * are present.
	 */
	private final static String KEY_LAST_WINDOW_WIDTH = "lastWindowWidth";
	private final static String KEY_LAST_WINDOW_HEIGHT = "lastWindowHeight";
	private final static String KEY_LAST_WINDOW_LOCATION_X = "lastWindowLocationX";
	private final static String KEY_LAST_WINDOW_LOCATION_Y = "lastWindowLocationY";

	/**
	 * Stays null until loadState finds all four keys or a window reports its bounds.
	 */
	private Rectangle windowBounds;

	public PrismMonitorTool() {
		super(true, false);
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		// Returns null when the window constructor throws, for example when the tool is not
		// visible by default. A warning is posted first.
		PrismMonitorWindow window = null;
		try {
			window = new PrismMonitorWindow();
		} catch (WindowException e) {
			MessagePoster.postComponentMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, null);
		}
		return window;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	@Override
	public GUIColor[] getColorPalette() {
		return null;
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("PrismMonitorTabTip");
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	@Override
	public boolean isVisibleByDefault() {
		return SessionContext.getSessionContext().getSession().hasFeature(4);
	}

	@Override
	public boolean isAvailable() {
		// Availability follows the same session feature check as default visibility.
		return isVisibleByDefault();
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);

		List keyList = Arrays.asList(node.keys());
		// All or nothing: if any key is missing, windowBounds is left unchanged, and a window then
		// falls back to its default size when the bounds are null.
		if (keyList.contains(KEY_LAST_WINDOW_LOCATION_X) && keyList.contains(KEY_LAST_WINDOW_LOCATION_Y) &&
		        keyList.contains(KEY_LAST_WINDOW_WIDTH) &&
		        keyList.contains(KEY_LAST_WINDOW_HEIGHT)) {

			// An existing rectangle is updated in place rather than replaced.
			if (windowBounds == null)
				windowBounds = new Rectangle();

			windowBounds.x = node.getInt(KEY_LAST_WINDOW_LOCATION_X, 0);
			windowBounds.y = node.getInt(KEY_LAST_WINDOW_LOCATION_Y, 0);
			// These defaults only apply if reading fails, since the presence of the keys was
			// checked above.
			windowBounds.width = node.getInt(KEY_LAST_WINDOW_WIDTH, (int) PrismMonitorWindow.WINDOW_SIZE.getWidth());
			windowBounds.height = node.getInt(KEY_LAST_WINDOW_HEIGHT, (int) PrismMonitorWindow.WINDOW_SIZE.getHeight());
		}
	}

	/**
	 * Saves this object's settings into a Preferences node.
	 * 
	 * @param node
	 *            Preferences node to save state into
	 * @throws BackingStoreException
	 */
	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);

		// With no bounds known, nothing is written and keys already in the node are left as they
		// are.
		if (windowBounds != null) {
			node.putInt(KEY_LAST_WINDOW_LOCATION_X, windowBounds.x);
			node.putInt(KEY_LAST_WINDOW_LOCATION_Y, windowBounds.y);
			node.putInt(KEY_LAST_WINDOW_WIDTH, windowBounds.width);
			node.putInt(KEY_LAST_WINDOW_HEIGHT, windowBounds.height);
		}
	}

	/**
	 * Returns the stored object itself. PrismMonitorWindow adds 32 to its x and y, so each new
	 * window shifts the stored position.
	 */
	public Rectangle getWindowBounds() {
		return windowBounds;
	}

	public void setWindowBounds(Rectangle windowBounds) {
		this.windowBounds = windowBounds;
	}
}
