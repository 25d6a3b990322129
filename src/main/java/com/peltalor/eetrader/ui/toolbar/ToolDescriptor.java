package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.PreferencesStateful;

import java.util.List;

import javax.swing.AbstractButton;

/**
 * Implement this class to define each of the tools that appear in the toolbar.
 */
public interface ToolDescriptor extends PreferencesStateful
{

	/** The suffix of the resource bundle key for the icon for this tool. * */
	public static String EXT_IMAGE_NAME = "_image";

	/** The suffix of the resource bundle key for the name of the managed window for this tool. * */
	public static String EXT_WINDOW_NAME = "_windowTitle";

	/** The suffix of the resource bundle key for the tooltip description of this tool. * */
	public static String EXT_TOOLTIP_NAME = "TabTip";

	/**
	 * The suffix of the resource bundle key for the name of the tab when the window is open.
	 */
	public static String EXT_TABNAME = "TabTitle";

	/**
	 * The suffix of the resource bundle key for retrieving the short name.
	 */
	public static String EXT_SHORTNAME = "_short";

	public boolean isVisibleByDefault();

	public boolean isAvailable();

	public boolean isMaximizable();

	/**
	 * Creates the managed window that the toolbar opens for this tool.
	 */
	ManagedWindow createWindow();

	public String getWindowTitle();

	public String getTooltip();

	/**
	 * Creates the toolbar button that opens this tool on the given desktop.
	 */
	public AbstractButton createButton(DesktopController desktop);

	/**
	 * Implement this to return the settings screen(s) that this ToolDescriptor uses.
	 */
	public List<SettingsScreen> getSettingsScreens();

	public OverLayedIcon getOverlayIcon();

	/**
	 * Returns the shorter name.
	 */
	public String getShortName();

	public String getTabName();
}
