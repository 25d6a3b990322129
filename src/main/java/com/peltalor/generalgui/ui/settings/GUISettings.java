/*
 * Holds one shared settings store built over a user Preferences node and a defaults node, plus
 * five group accessors (display, general, contract, trading, system) that are each created once
 * and all wrap that same store. setNode must run before any getter, because the store is
 * constructed from the static node fields; seal() then makes further setNode calls throw.
 * saveSettings writes only the user node, never the defaults node.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.PreferenceStore;

import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class GUISettings extends PreferenceStore
{
	public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2006";

	private static final Logger logger = Logger.getLogger(GUISettings.class);

	/**
	 * Once true, setNode throws; nothing here sets it back to false.
	 */
	private static boolean seal;

	public static final String CONTRACT_GROUP = "Contract";
	public static final String DISPLAY_GROUP = "Display";
	public static final String GENERAL_GROUP = "General";
	public static final String TRADING_GROUP = "Trading";

	public static final String DOME_GROUP = "DOME";
	public static final String DEF_ACCOUNT_GROUP = "DefaultAccount";

	/**
	 * The user node; saveSettings flushes or syncs this static, so after setNode replaces it,
	 * saving goes to the new node.
	 */
	private static Preferences settingsNode;
	private static Preferences defaultsNode;

	/**
	 * The singleton instance of the GUISettings. Used to control the
	 * singleton nature of this class
	 */
	private static GUISettings settings;
	private static GUIDisplaySettings displaySettings;
	private static GUIGeneralSettings generalSettings;
	private static GUIContractSettings contractSettings;
	private static GUITradingSettings tradingSettings;
	private static GUISystemSettings systemSettings;

	/**
	 * Gets the singleton GUISettings instance, creating it if necessary.
	 */
	public static GUISettings getSettings()
	{
		// Creation is deferred until setNode has assigned settingsNode; otherwise this throws
		// rather than building a store with no user node.
		if (settings == null)
		{
			if (settingsNode == null)
			{
				throw new IllegalStateException("GUISettings: Must call setNode before getSettings");
			}
			settings = new GUISettings();
		}
		return settings;
	}

	/**
	 * Every group accessor below is built lazily over getSettings(), so the first call carries the
	 * same setNode precondition.
	 */
	public static GUIDisplaySettings getDisplaySettings()
	{
		if(displaySettings == null)
		{
			displaySettings = new GUIDisplaySettings(getSettings());
		}
		return displaySettings;
	}

	public static GUIGeneralSettings getGeneralSettings()
	{
		if (generalSettings == null)
		{
			generalSettings = new GUIGeneralSettings(getSettings());
		}
		return generalSettings;
	}

	public static GUITradingSettings getTradingSettings()
	{
		if (tradingSettings == null)
		{
			tradingSettings = new GUITradingSettings(getSettings());
		}
		return tradingSettings;
	}

	public static GUIContractSettings getContractSettings()
	{
		if (contractSettings == null)
		{
			contractSettings = new GUIContractSettings(getSettings());
		}
		return contractSettings;
	}

	public static GUISystemSettings getSystemSettings()
	{
		if (systemSettings == null)
		{
			systemSettings = new GUISystemSettings(getSettings());
		}
		return systemSettings;
	}

	public static void setNode(Preferences settingsNode, Preferences defaultsNode)
	{
		// Sealing freezes the nodes: for example, after seal(), setNode(a, b) throws
		// IllegalStateException and the current nodes stay.
		if(GUISettings.seal)
		{
			throw new IllegalStateException(
					"setNode method not be called once settings are sealed.");
		}
		GUISettings.settingsNode = settingsNode;
		GUISettings.defaultsNode = defaultsNode;

		// On the first call this constructs the store from the nodes just assigned; passing a null
		// settings node makes getSettings throw here.
		if(settings == null)
		{
			settings = getSettings();
		}

		// When the store already exists, its identity is kept and only its nodes are swapped, so
		// registered listeners and group accessors stay attached.
		settings.setUserPrefs(GUISettings.settingsNode);
		settings.setDefaultPrefs(GUISettings.defaultsNode);
	}

	public static void seal()
	{
		seal = true;
	}

	public static boolean isSealed()
	{
		return seal;
	}

	private GUISettings()
	{
		super(settingsNode, defaultsNode);
	}

	/**
	 * Reads the raw string from the defaults node, trims it and parses it. For example, " 3 "
	 * gives 3, while "abc" logs a warning and returns defaultValue, as does a missing key.
	 */
	public int getDefaultNodeInt(String node, String key, int defaultValue)
	{
		String value = getDefaultNodeString(node, key, null);
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value.trim());
			}
			catch (NumberFormatException e)
			{
				logger.warn("Not a number in default setting " + node + "/" + key + ": " + value);
			}
		}
		return defaultValue;
	}

	/**
	 * Listeners told (with the group name as property name) when settings of a group change.
	 */
	public void addSettingsListener(PropertyChangeListener listener)
	{
		addChangeListener(listener);
	}

	public void addSettingsListener(String groupName, PropertyChangeListener listener)
	{
		addNamedChangeListener(groupName, listener);
	}

	public void removeSettingsListener(PropertyChangeListener listener)
	{
		removeChangeListener(listener);
	}

	public void removeSettingsListener(String groupName, PropertyChangeListener listener)
	{
		removeNamedChangeListener(groupName, listener);
	}

	/**
	 * Writes the user settings to the backing store.
	 * @param sync true to also read back changes made by others
	 */
	public void saveSettings(boolean sync)
	{
		// Only the user node is written. sync also pulls in changes from the store, flush only
		// pushes pending ones; a failure is logged, not reported to the caller.
		try
		{
			if (sync)
			{
				settingsNode.sync();
			}
			else
			{
				settingsNode.flush();
			}
		}
		catch (BackingStoreException e)
		{
			logger.error("Unable to save the settings", e);
		}
	}
}
