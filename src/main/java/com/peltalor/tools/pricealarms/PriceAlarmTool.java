/*
 * Puts a toolbar button on the trading desktop that opens the single price alarm window and shows
 * whether an alarm is active. Every createWindow variant ignores its argument and returns the
 * shared window from PriceAlarmWindow.getInstance, shown and restored. The button and the settings
 * screen list are static and built lazily on first request, so all tool instances share them.
 * setAlarmOn stores the alarm state and, once the button exists, swaps its icon through
 * getOverlayIcon, which picks the on or off icon and copies the button's current with-text setting
 * into both.
 */
package com.peltalor.tools.pricealarms;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * A tool to open the single price alarm window in the GUI.
 */
public class PriceAlarmTool extends AbstractTradingTool {

	/** The name of the tool */
	public static final String TOOLNAME = "PriceAlarm";

	/**
	 * Colour settings keyed by the tool name; the defaults are a red background with black text
	 * for a breached upper limit and blue with white text for a lower one.
	 */
	public static final GUIColor HIGH_BG_COLOR = new GUIColor(TOOLNAME, "highBg", Color.RED, bundle.getString("SettingsHighBg"));
	public static final GUIColor HIGH_FG_COLOR = new GUIColor(TOOLNAME, "highFg", Color.BLACK, bundle.getString("SettingsHighFg"));
	public static final GUIColor LOW_BG_COLOR = new GUIColor(TOOLNAME, "lowBg", Color.BLUE, bundle.getString("SettingsLowBg"));
	public static final GUIColor LOW_FG_COLOR = new GUIColor(TOOLNAME, "lowFg", Color.WHITE, bundle.getString("SettingsLowFg"));
	/**
	 * The volume pair is read by the row colorizer when a volume alarm is triggered.
	 */
	public static final GUIColor VOLUME_BG_COLOR = new GUIColor(TOOLNAME, "volumeBg", Color.RED, bundle.getString("SettingsVolumeBg"));
	public static final GUIColor VOLUME_FG_COLOR = new GUIColor(TOOLNAME, "volumeFg", Color.BLACK, bundle.getString("SettingsVolumeFg"));
	/**
	 * Palette handed to the colour settings screen: the high and low background and foreground
	 * pairs.
	 */
	private static final GUIColor[] COLORS = { HIGH_BG_COLOR, HIGH_FG_COLOR, LOW_BG_COLOR, LOW_FG_COLOR };

	/**
	 * The button for this tool. <em>static</em> so that we have, at most, one button per JVM.
	 */
	private static TradingToolButton button;

	/** The settings screens for this tool */
	private static ArrayList<SettingsScreen> settingScreens;

	/**
	 * Holds whatever getInstance returned last, which is either the existing window or a newly
	 * built one.
	 */
	private static PriceAlarmWindow theOneAndOnly;

	/** The icon for the ON state */
	private OverLayedIcon iconOn = new OverLayedIcon(new ResourceIcon(GuiUtils.findResource(bundle.getString("PriceAlarm_imageOn"))), getShortTitle());

	/** The icon for the OFF state */
	private OverLayedIcon iconOff = new OverLayedIcon(new ResourceIcon(GuiUtils.findResource(bundle.getString("PriceAlarm_image"))), getShortTitle());

	/** is there any alarm on? */
	private boolean alarmOn;

	/**
	 * Constructor.
	 */
	public PriceAlarmTool() {
		super(false, false, false);
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable item) {
		return createWindow();
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList list) {
		return createWindow();
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		return createWindow();
	}

	@Override
	public ManagedWindow createWindow() {
		// Makes the window visible and unlocked before restore, so a hidden or minimised alarm
		// window is shown again.
		theOneAndOnly = PriceAlarmWindow.getInstance();
		theOneAndOnly.setVisible(true);
		theOneAndOnly.setLocked(false);
		theOneAndOnly.restore();
		return theOneAndOnly;
	}

	@Override
	public boolean isEnabledForAccount() {
		// The tool is not offered per account.
		return false;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	@Override
	public GUIColor[] getColorPalette() {
		return COLORS;
	}

	@Override
	public boolean isVisibleByDefault() {
		// Hidden by default for JTrader sessions, matching isAvailable below.
		return !SessionContext.getSessionContext().isJTrader();
	}

	@Override
	public boolean isAvailable() {
		// Price Alarms are not available to JTrader clients
		return !SessionContext.getSessionContext().isJTrader();
	}

	@Override
	public String getWindowTitle() {
		return TOOLNAME;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("PriceAlarmTooltip");
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		/*
		 * The button is the same always so that the view is always synchronised.
		 */
		if (button == null) {
			// Built with the first controller passed in; later calls return this same button even
			// for a different controller.
			button = new TradingToolButton(this, bundle, controller);
		}
		return button;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		if (settingScreens == null) {
			// Built once per JVM and bound to the tool instance that asked first.
			settingScreens = new ArrayList<SettingsScreen>();
			settingScreens.add(new ColorSettingsScreen(this));
		}
		return settingScreens;
	}

	@Override
	public OverLayedIcon getOverlayIcon() {

		// With no button yet, or when its icon is not an OverLayedIcon, both icons are drawn
		// without text.
		boolean withText = false;
		if (button != null) {
			Icon icon = button.getIcon();
			if (icon != null && icon instanceof OverLayedIcon) {
				withText = ((OverLayedIcon) icon).getWithText();
			}
		}
		iconOn.setWithText(withText);
		iconOff.setWithText(withText);
		if (alarmOn) {
			return iconOn;
		} else {
			return iconOff;
		}
	}

	/**
	 * When no button has been made yet only the flag is stored, and the next getOverlayIcon call
	 * picks it up.
	 */
	public void setAlarmOn(boolean on) {
		this.alarmOn = on;
		if (button != null) {
			button.setIcon(getOverlayIcon());
		}
	}

}
