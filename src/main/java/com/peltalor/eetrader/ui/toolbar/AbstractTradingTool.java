/*
 * Supplies default behaviour for trading tool descriptors. Every window factory funnels into
 * createWindowForContext, passing either no context, a context carrying a fresh order handler
 * bound to one tradable, or a context built from a list. Two layout integers, the colour palette
 * and the keyboard shortcut are written to a Preferences node by saveState and read back by
 * loadState. Display strings and the overlay icon come from resource keys built from
 * getWindowTitle, and property change support is created on first listener use.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * Base for all TradingToolDescriptors
 */
public abstract class AbstractTradingTool implements TradingToolDescriptor, PropertyChangeSource {

	/**
	 * Preference keys read and written by saveState and loadState; the palette colours go into a
	 * child node named colours.
	 */
	public static final String TOOLBAR_LOCATION = "toolbarlocation";
	public static final String MENU_LOCATION = "menulocation";
	/**
	 * Defines the key used to store the shortcut's keycode */
	public static final String SHORTCUT_KEY = "shortcut";
	/**
	 * Defines the key used to store the shortcut's modifiers */
	public static final String SHORTCUT_MODIFIERS = "shortcutmodifiers";

	protected PropertyChangeSupport changeSupport;

	protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Starts at 0 when the tool is in the menu and at -1 otherwise; setSplitSize writes it,
	 * getMinHeight returns it, and it is persisted under MENU_LOCATION.
	 */
	private int menuLocation;

	/**
	 * Starts at 0 or -1 by the same rule, based on inToolbar; written by setDividerPosition and
	 * loadState, returned by getDefaultWidth, and persisted under TOOLBAR_LOCATION.
	 */
	protected int toolbarLocation;
	
	/**
	 * Determines whether the trading tool is visible as a menu item */
	protected final boolean inMenu;
	
	/**
	 * Determines whether the trading tool is visible as a toolbar item */
	protected final boolean inToolbar;

	/**
	 * Determines whether the trading tool can be launched with a commodity
	 */
	protected boolean canLaunchWithCommodity;

	/** The window's associated shortcut. */
	protected KeyStroke shortcut;

	public static final boolean IN_MENU = true;
	public static final boolean NOT_IN_MENU = false;
	public static final boolean IN_TOOLBAR = true;
	public static final boolean NOT_IN_TOOLBAR = false;
	public static final boolean CAN_LAUNCH = true;
	public static final boolean CANNOT_LAUNCH = false;

	protected Font font = GUISettings.getGeneralSettings().getFont();

	public OrderHandler createOrderHandler() {
		return new DefaultOrderHandler();
	}

	@Override
	public ManagedWindow createWindow() {
		return createWindowForContext((TradingContext)null);
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		// Each window gets its own handler from the overridable createOrderHandler, already set to
		// the tradable before the context is built.
		OrderHandler orderHandler = createOrderHandler();
		orderHandler.setSelectedTradable(tradable);
		return createWindowForContext(new TradingContext(orderHandler, tradable));
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList list) {
		return createWindowForContext(new TradingContext(list));
	}

	@Override
	public boolean isVisibleByDefault() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isMaximizable() {
		// Built from two overridable methods, so a subclass that overrides either one changes this
		// result too.
		return isVisibleByDefault() && isAvailable();
	}

	public AbstractTradingTool(boolean _inMenu, boolean _inToolBar) {
		this(_inMenu, _inToolBar, false);
	}

	public AbstractTradingTool(boolean _inMenu, boolean _inToolBar, boolean launchable) {
		inMenu = _inMenu;
		inToolbar = _inToolBar;
		canLaunchWithCommodity = launchable;

		menuLocation = (inMenu) ? 0 : -1;
		toolbarLocation = (inToolbar) ? 0 : -1;

		// Runs during base construction, so a subclass override executes before the subclass's own
		// field initializers have run.
		shortcut = getDefaultShortcut();
	}

	@Override
	public void setDividerPosition(int position) {
		toolbarLocation = position;
	}

	@Override
	public void setSplitSize(int size) {
		menuLocation = size;
	}

	@Override
	public int getDefaultWidth() {
		return toolbarLocation;
	}

	@Override
	public int getMinWidth() {
		return (inToolbar) ? 0 : -1;
	}

	@Override
	public int getMinHeight() {
		return menuLocation;
	}

	@Override
	public int getPreferredWidth() {
		return inMenu ? 0 : -1;
	}

	@Override
	public void saveState(Preferences prefs) throws BackingStoreException {
		prefs.putInt(TOOLBAR_LOCATION, toolbarLocation);
		prefs.putInt(MENU_LOCATION, getMinHeight());
		GUIColor[] colors = getColorPalette();
		if (colors != null) {
			Preferences colorNode = prefs.node("colours");
			for (GUIColor guiColor : colors) {
				guiColor.saveState(colorNode);
			}
		}

		// With no shortcut the key code entry is removed, so loadState reads -1 and keeps the
		// default from getDefaultShortcut.
		if (shortcut == null) {
			prefs.remove(SHORTCUT_KEY);
		}
		else {
			prefs.putInt(SHORTCUT_KEY, shortcut.getKeyCode());
			prefs.putInt(SHORTCUT_MODIFIERS, shortcut.getModifiers());
		}
	}

	@Override
	public void loadState(Preferences prefs) throws BackingStoreException {
		// Stored values replace the current ones; when a key is absent, the current value serves
		// as its own default and stays unchanged.
		toolbarLocation = prefs.getInt(TOOLBAR_LOCATION, toolbarLocation);
		setSplitSize(prefs.getInt(MENU_LOCATION, getMinHeight()));
		GUIColor[] colors = getColorPalette();
		if (colors != null) {
			Preferences colorNode = prefs.node("colours");
			for (GUIColor guiColor : colors) {
				guiColor.loadState(colorNode);
			}
		}

		int tmpKeyCode = prefs.getInt(SHORTCUT_KEY, -1);
		int tmpModifiers = prefs.getInt(SHORTCUT_MODIFIERS, -1);

		if (tmpKeyCode != -1) {
			// KeyStroke.getKeyStroke returns shared instances, so == matches a stored F1 with no
			// modifiers; that stroke is dropped while the global hotkey manager reserves F1,
			// leaving the constructor's default in place.
			KeyStroke tmpShortcut = KeyStroke.getKeyStroke(tmpKeyCode, tmpModifiers, false);
			KeyStroke f1Shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
			if (tmpShortcut == f1Shortcut && GlobalHotkeyManager.getInstance().isReservedKey(f1Shortcut)) {
				// F1 is not loaded while it is a reserved hotkey
			}
			else {
				shortcut = tmpShortcut;
			}
		}
	}
	
	protected PropertyChangeSupport getChangeSupport() {
		// Created on first use and then shared by every add and remove call.
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		getChangeSupport().addPropertyChangeListener(l);
	}

	@Override
	public void addPropertyChangeListener(String prop, PropertyChangeListener l) {
		getChangeSupport().addPropertyChangeListener(prop, l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		getChangeSupport().removePropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(String prop, PropertyChangeListener l) {
		getChangeSupport().removePropertyChangeListener(prop, l);
	}
	
	@Override
	public String toString() {
		return getShortName();
	}

	@Override
	public AbstractButton createButton(DesktopController controller) {
		return new TradingToolButton(this, bundle, controller);
	}

	@Override
	public boolean isHiddenWhenEmpty() {
		// Both this method and isContextual follow the launch-with-commodity flag given to the
		// constructor.
		return canLaunchWithCommodity;
	}
	
	@Override
	public boolean isFloating() {
		return true;
	}

	/**
	 * Tools that can be launched with a commodity open on the selected window's context.
	 */
	@Override
	public boolean isContextual() {
		return canLaunchWithCommodity;
	}

	@Override
	public void setShortcut(KeyStroke s) {
		shortcut = s;
	}

	@Override
	public KeyStroke getShortcut() {
		return shortcut;
	}

	@Override
	public KeyStroke getDefaultShortcut() {
		return null;
	}
		
	@Override
	public void resetLayout() {
		// do nothing
	}
	
	@Override
	public String getShortName() {
		// For a window title "Ticket" the key is "TicketTabTitle"; a missing key makes
		// ResourceBundle.getString throw.
		return bundle.getString(getWindowTitle() + "TabTitle");
	}

	public String getShortTitle() {
		String key = getWindowTitle() + "_short";
		// Uses the optional "_short" key when the bundle has it, and otherwise falls back to
		// getShortName.
		if (bundle.keySet().contains(key)) {
			return bundle.getString(key);
		}
		return getShortName();
	}

	@Override
	public String getTooltip() {
		return bundle.getString(getWindowTitle() + "TabTip");
	}
	
	@Override
	public OverLayedIcon getOverlayIcon() {
		// The image path comes from the "_image" key and is loaded relative to the concrete
		// subclass; the icon is labelled with getShortTitle.
		String path = bundle.getString(getWindowTitle() + "_image");
		ResourceIcon icon = ImageLoader.loadImage(getClass(), path);
		return new OverLayedIcon(icon, getShortTitle());
	}

	@Override
	public String getTabName() {
		// default
		return "";
	}

	@Override
	public boolean isPinned() {
		// default
		return false;
	}
	
}
