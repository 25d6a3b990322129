package com.peltalor.generalgui.ui.settings;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * The GUISystemSettings class gives read access to settings of the system(s): such as
 * version number, the sound map and the grid definitions.
 *
 * <br><br>You should not use this class directly, instead use {@link GUISettings}'s
 * getSystemSettings() method.
 */
public final class GUISystemSettings
{
	/* PRODUCT VERSION SYSTEM CONSTANTS */
	/** The version identifier of the product */
	private static final String PRODUCT_VERSION_IDENTIFIER = "1.0";

	/* AUDIO ALERT SYSTEM CONSTANTS */
	/** The suffix addended to the key for the comma separated list of sound index:file key value pairs */
	private static final String SOUND_MAP_KEY = "soundMap";
	/** The default sound map: there are no sounds by default */
	private static final String DEFAULT_SOUND_MAP = "";

    private static final String GRID_DEFINITIONS_KEY = "grids";

	/** The settings reference */
	private GUISettings settings;
	/** The sound map! - mapped with sound string, value int */
	private HashMap soundMap;

	/**
	 * Creates a new instance of GUISystemSettings
	 * using the given {@link GUISettings}.
	 * It is package private, ensuring only GUISettings may create
	 * this class.
	 * @param settings the settings
	 */
	GUISystemSettings(GUISettings settings)
	{
		this.settings = settings;
	}

	/**
	 * Gets the version of the software.
	 * @return the version
	 */
	public String getProductVersion()
	{
		return PRODUCT_VERSION_IDENTIFIER;
	}

	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
	/**
	 * Gets a map built from the comma separated values in the system resource bundle,
	 * mapping sound file urls to sound indices.
	 *
	 * @return the map of sound file urls to sound indices
	 */
	public HashMap getSoundMap()
	{
		if(soundMap == null)
		{
			soundMap = new HashMap();
			// The map is built once from the resource bundle, not from the preference nodes; a
			// missing key makes getString throw MissingResourceException.
			String sounds = resourceBundle.getString("com.peltalor.generalgui.system.settings.soundMap");
			StringTokenizer sT = new StringTokenizer(sounds, ",");
			while(sT.hasMoreTokens())
			{
				String next = sT.nextToken();
				//guard for invalid token e.g. empty token (empty sounds string)
				int colon = next.indexOf(':');
				// Accepts only "url:value" tokens with text on both sides of the first colon, e.g.
				// "a.wav:3" maps "a.wav" to 3, while ":3" and "a.wav:" are skipped.
				if((colon > 0) && (colon != next.length() - 1))
				{
					String url = next.substring(0, colon);
					String value = next.substring(colon + 1);

					try
					{
						// Integer.decode also takes hex or octal forms such as "0x1F"; a value
						// that fails to parse drops only that entry.
						soundMap.put(url, Integer.decode(value));
					}
					catch (NumberFormatException ex)
					{
						//ignore and continue
					}
				}
			}
		}
		return soundMap;
	}

    public String getGridDefinitions(String string)
    {
        // Returns null when no grid definition is stored under the given name.
        return settings.getStringFromNode(GRID_DEFINITIONS_KEY, string, (String)null);
    }
}
