package com.peltalor.util;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Provides access to the users preferences. Values are read from the user preferences and fall back to the
 * default preferences. Values equal to the default are removed from the user preferences when stored.
 */
public class PreferenceStore {
    private static Logger logger = Logger.getLogger(PreferenceStore.class);

    public static final String FONT_GROUP = "FontGroup";
    public static final String COLORS_GROUP = "ColorsGroup";
    public static final String NUMBERS_GROUP = "NumbersGroup";
    public static final String MISC_GROUP = "MiscGroup";
    private Preferences userPrefs;
    private Preferences defaultPrefs;
    private HashMap colorCache = new HashMap();
    private HashMap fontCache = new HashMap();
    private HashSet changedGroups = new HashSet();
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private int batchDepth;
       public PreferenceStore(Preferences userPrefs, Preferences defaultPrefs) {
        if (userPrefs == null || defaultPrefs == null)
            throw new IllegalArgumentException("Settings node may not be null");

        this.userPrefs = userPrefs;
        this.defaultPrefs = defaultPrefs;
    }

    public String getStringFromNode(String node, String key, String defaultValue) {
        try {
            // A missing node is checked first because node() would create it; a backing store
            // failure also yields the caller's default.
            if (!defaultPrefs.nodeExists(node))
                return defaultValue;
            return defaultPrefs.node(node).get(key, defaultValue);
        } catch (BackingStoreException e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        // User value wins, then the default preferences, then the caller's default.
        return userPrefs.get(key, defaultPrefs.get(key, defaultValue));
    }

    /**
     * Reads all key-value pairs of a preference store node to a String Map.
     *
     * @param nodeName
     * @return key-value map in a Map object, otherwise an empty map object
     */
    public Map<String, String> getNodeValues(String nodeName) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Only user preferences are read here; defaults for the node are not merged in.
            if (userPrefs.nodeExists(nodeName)) {
                Preferences userNode = userPrefs.node(nodeName);
                for (String keyName: userNode.keys()) {
                    // null as default value, so a missing value stays null
                    map.put(keyName, userNode.get(keyName, null));
                }
            }
        } catch (BackingStoreException e) {
        }
        return map;
    }

    public int getInt(String key, int defaultValue) {
        return userPrefs.getInt(key, defaultPrefs.getInt(key, defaultValue));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return userPrefs.getBoolean(key, defaultPrefs.getBoolean(key, defaultValue));
    }

    public boolean getDefaultBoolean(String key, boolean defaultValue) {
        return defaultPrefs.getBoolean(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return userPrefs.getDouble(key, defaultPrefs.getDouble(key, defaultValue));
    }

    public String getNodeString(String node, String key, String defaultValue) {
        // node() creates the node in both trees if it is missing, so a plain read can add empty
        // nodes.
        return userPrefs.node(node).get(key, defaultPrefs.node(node).get(key, defaultValue));
    }

    public String[] getKeys(String node) throws BackingStoreException {
        Preferences prefNode = userPrefs.node(node);
        // node() never returns null, so the empty array branch is not reached; a missing node is
        // created and has no keys.
        return prefNode == null ? (new String[0]) : prefNode.keys();
    }

    public String getDefaultNodeString(String node, String key, String defaultValue) {
        return defaultPrefs.node(node).get(key, defaultValue);
    }

    public int getNodeInt(String node, String key, int defaultValue) {
        return userPrefs.node(node).getInt(key, defaultPrefs.node(node).getInt(key, defaultValue));
    }

    public boolean getNodeBoolean(String node, String key, boolean defaultValue) {
        return userPrefs.node(node).getBoolean(key, defaultPrefs.node(node).getBoolean(key, defaultValue));
    }

    public boolean getDefaultNodeBoolean(String node, String key, boolean defaultValue) {
        return defaultPrefs.node(node).getBoolean(key, defaultValue);
    }

    public Font getFont(String property, Font defaultFont) {
        Font f = (Font) fontCache.get(property);
        // Both a found font and the fallback are cached, so a default passed on a later call for
        // the same property is ignored.
        if (f == null) {
            String fontString = getString(property, null);
            f = (fontString == null) ? defaultFont : Utils.loadFont(fontString);
            fontCache.put(property, f);
        }
        return f;
    }

	// same as Color.decode, but mutable
    public MutableColor getColor(String property, Color defaultColor) {
        MutableColor c = (MutableColor) colorCache.get(property);
        if (c != null) {
            return c;
        }

        String colorString = getString(property, null);
        if (colorString != null) {
            try {
                // An unparsable color string falls through to the default color rather than
                // failing.
                c = new MutableColor(Color.decode(colorString));
            } catch (NumberFormatException ex) {
            }
        }

        if (c == null)
            c = new MutableColor(defaultColor);

        // The same MutableColor instance is handed to every caller, so putColor can update all
        // holders in place.
        colorCache.put(property, c);
        return c;
    }

	/**
	 * Utility method to return a Color object from the default preferences
	 */
    public Color getDefaultColor(String property, Color defaultColor) {
        Color c = null;
        String colorString = defaultPrefs.get(property, null);
        // Unlike getColor, a malformed default string throws NumberFormatException here.
        if (colorString != null)
            c = Color.decode(colorString);
        if (c == null) {
            c = defaultColor;
        }
        return c;
    }

	/**
	 * Utility method to return a int from the default preferences
	 */
    public int getDefaultInt(String property, int defaultColor) {
        return defaultPrefs.getInt(property, defaultColor);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * A change listener that will be notified after an object within a specified group has changed. This will only work if the putXXX was written to support propagating the correct
     * propertySettingName see putString for an example of correct use.
     */
    public void addNamedChangeListener(String propertySettingName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertySettingName, listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removeNamedChangeListener(String propertySettingName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertySettingName, listener);
    }

    public void setBatching(boolean enable) {
        // Calls nest: each enable needs a matching disable, and events fire only when the
        // outermost batch ends.
        if (enable)
            batchDepth++;
        else {
            batchDepth--;
            // Extra disables are clamped at zero so a stray call cannot leave the store stuck in a
            // batch.
            if (batchDepth < 0)
                batchDepth = 0;
            if (batchDepth == 0) {
                Object[] groups = changedGroups.toArray();
                for (int i = 0, len = groups.length; i < len; ++i) {
                    // One event per changed group with null old and new values, so listeners must
                    // re-read the values themselves.
                    changeSupport.firePropertyChange((String) groups[i], null, null);
                }
                changedGroups.clear();
            }
        }
    }

    public void putString(String property, String groupName, String value) {
        storeString(userPrefs, defaultPrefs, property, groupName, value);
    }

    public void putInt(String property, String groupName, int value) {
        storeInt(userPrefs, defaultPrefs, property, groupName, value);
    }

    public void putBoolean(String property, String groupName, boolean value) {
        storeBoolean(userPrefs, defaultPrefs, property, groupName, value);
    }

    public void putDouble(String property, String groupName, double value) {
        storeDouble(userPrefs, defaultPrefs, property, groupName, value);
    }

    public void putStringInNode(String node, String property, String groupName, String value) {
        try {
            // Removing a value from a node that does not exist would otherwise create the node
            // just to remove nothing.
            if (value == null && !userPrefs.nodeExists(node)) {
                return;
            }
        } catch (BackingStoreException bse) {
            logger.error("problem checking if node exists", bse);
        }
        storeString(userPrefs.node(node), defaultPrefs.node(node), property, groupName, value);
    }

    public void putIntInNode(String node, String property, String groupName, int value) {
        storeInt(userPrefs.node(node), defaultPrefs.node(node), property, groupName, value);
    }

    public void putBooleanInNode(String node, String property, String groupName, boolean value) {
        storeBoolean(userPrefs.node(node), defaultPrefs.node(node), property, groupName, value);
    }

    protected void storeString(Preferences prefs, Preferences defaults, String property, String groupName, String value) {
        String def = defaults.get(property, null); // The default property file should be up to date.
        // Only store if the new value is different from the default.  Use null to test for existence since ""
        // can be a valid preference for fonts and the like.
        if (value != null && (def == null || !def.equals(value)))
            prefs.put(property, value);
        else
            prefs.remove(property);
        // Outside a batch the group event fires at once; inside a batch it is sent when
        // setBatching(false) closes the outermost batch.
        groupChanged(groupName);
    }

    protected void storeInt(Preferences prefs, Preferences defaults, String property, String groupName, int value) {
        // The fallback value - 1 can never equal value, so a missing default always counts as
        // different and the value is stored; for Integer.MIN_VALUE it wraps to MAX_VALUE, still
        // different.
        if (defaults.getInt(property, value - 1) != value)
            prefs.putInt(property, value);
        else
            prefs.remove(property);
        groupChanged(groupName);
    }

    protected void storeBoolean(Preferences prefs, Preferences defaults, String property, String groupName, boolean value) {
        // Using !value as fallback makes a missing default count as different, so the value is
        // stored.
        if (defaults.getBoolean(property, !value) != value)
            prefs.putBoolean(property, value);
        else
            prefs.remove(property);
        groupChanged(groupName);
    }

    protected void storeDouble(Preferences prefs, Preferences defaults, String property, String groupName, double value) {
        // Same trick as storeInt; for very large doubles value - 1.0 equals value, so a missing
        // default would read as equal and the value is removed.
        if (defaults.getDouble(property, value - 1.0d) != value)
            prefs.putDouble(property, value);
        else
            prefs.remove(property);
        groupChanged(groupName);
    }

    private void groupChanged(String groupName) {
        if (batchDepth == 0)
            changeSupport.firePropertyChange(groupName, null, null);
        else
            changedGroups.add(groupName);
    }

    public void putColor(final String colorName, final String groupName, final Color color) {
        MutableColor mutable = (MutableColor) colorCache.get(colorName);
        // Only colors already fetched through getColor have a cached instance to update.
        if (mutable != null && color != null) {
            mutable.setColor(color);
        }

        if (color != null || mutable != null) {
            String colorString = defaultPrefs.get(colorName, null);
            if (colorString != null) {
                try {
                    // The default string is parsed with Integer.decode, so it must be a decimal,
                    // hex or octal integer literal.
                    int defRGB = Integer.decode(colorString).intValue();
                    if (color != null) {
                        // A color equal to the default removes the user entry; a differing color
                        // is stored as its RGB int.
                        if (defRGB == color.getRGB()) {
                            userPrefs.remove(colorName);
                        } else {
                            userPrefs.putInt(colorName, color.getRGB());
                        }
                    } else {
                        if (mutable != null) {
                            // A null color resets the cached instance to the default RGB.
                            mutable.setRgb(defRGB);
                        }
                    }
                } catch (NumberFormatException ex) {
                    logger.error("Unable to save the colour selection as the passed over colour caused and error", ex);
                }
            } else {
                if (color != null) {
                    // With no default the RGB is stored as an int, including the alpha bits
                    // returned by getRGB.
                    userPrefs.putInt(colorName, color.getRGB());
                } else {
                    logger.error("Unable to save the colour selection as the passed over colour is null");
                }
            }
        }
        // COLORS_GROUP always changes, plus the caller's group when given.
        if (groupName != null)
            groupChanged(groupName);
        groupChanged(COLORS_GROUP);
    }


	protected void setDefaultPrefs(Preferences prefs) {
		this.defaultPrefs = prefs;
	}

	protected void setUserPrefs(Preferences prefs) {
		this.userPrefs = prefs;
	}

}
