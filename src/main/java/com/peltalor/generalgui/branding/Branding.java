/*
 * Resolves branding values such as the product name, images, a colour and feature flags through a
 * layered lookup. load must run first: it sets the preferences path and fills the overrides map.
 * Those overrides come from the first branding resource bundle found or, if there is none, from
 * five JNLP-aware properties. Each accessor then goes through getProperty, which returns a
 * non-null override, else the entry under the key in the system preferences below that path, else
 * the accessor's default. That default is usually taken from the system resource bundle. Image
 * accessors turn the resolved name into an icon through ImageLoader with the shared resource class
 * loader.
 */
package com.peltalor.generalgui.branding;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.BundleLoader;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.ResourceClassLoader;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The Branding class encapsulates the branding information for this installation.  This includes
 * the iconImage, logo image, background images and others.
 */
public class Branding {
    
    /**
     * Bundle names tried by loadBundle in the order 1, 2, 3, 4; the first that loads supplies the
     * overrides.
     */
    private static final String BRANDING_FILE_2 = "Branding";
    private static final String BRANDING_FILE_1 = "branding";
    private static final String BRANDING_FILE_3 = "com/peltalor/generalgui/branding/branding";
    private static final String BRANDING_FILE_4 = "com/peltalor/generalgui/branding/Branding";
    /**
     * Filled by load and never cleared, so a second load adds or replaces keys but keeps the rest;
     * a key mapped to null is treated as absent by getProperty.
     */
    private static HashMap<String, String> overrides = new HashMap<String, String>();
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle sysBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");

    private static final String PRODUCT_NAME_KEY = "productName";
    private static final String DEFAULT_PRODUCT_NAME_KEY = "com.peltalor.generalgui.system.settings.productName";

    private static final String BACKGROUND_IMAGE_KEY = "backgroundImage";
    private static final String DEFAULT_BACKGROUND_IMAGE_KEY = "com.peltalor.generalgui.system.settings.backgroundImage";

    private static final String LOGO_IMAGE_KEY = "logoImage";
    private static final String DEFAULT_LOGO_IMAGE_KEY = "com.peltalor.generalgui.system.settings.defaultLogoImage";

    private static final String DEMO_LOGO_IMAGE_KEY = "logoDemoImage";
    private static final String DEFAULT_DEMO_LOGO_IMAGE_KEY = "com.peltalor.generalgui.system.settings.logoDemoImage";

    private static final String ICON_IMAGE_KEY = "iconImage";
    private static final String DEFAULT_ICON_IMAGE_KEY = "com.peltalor.generalgui.system.settings.iconImage";

    private static final String DEFAULT_JTLOGO_IMAGE_KEY = "com.peltalor.generalgui.system.settings.backgroundTextImage";
    private static final String JTLOGO_IMAGE_KEY = "backgroundTextImage";

    private static final String MAIN_SCREEN_FG_KEY = "mainScreenForeground";
    private static final String DEFAULT_MAIN_SCREEN_FG = "#000000";

    private static final String LINKS_NODE = "link";
    private static final String FEED_BACK_LINK_KEY = "feedBackLink";
    private static final String DEFAULT_FEED_BACK_LINK = "http://www.tradingdesk.example/feedback";

    /**
     * Preferences node for contextPath, created on the first getProperty call that misses the
     * overrides and reused afterwards, so it is not rebuilt if contextPath changes later.
     */
    private static Preferences baseNode;
    private static String contextPath;

    /**
     * Standard accessor for the product name.
     */
    public static String getProductName() {
        // The JNLP property, falling back to the system bundle value, is only the default; an
        // override or a preferences entry under productName still wins. The bundle lookup is
        // evaluated first and throws MissingResourceException if its key is absent.
        String defaultName = JnlpAwareProperties.getPropertyWithDefault(DEFAULT_PRODUCT_NAME_KEY, sysBundle.getString(DEFAULT_PRODUCT_NAME_KEY));
        return getProperty(PRODUCT_NAME_KEY, defaultName);
    }
    
    private static final String ONE_TIME_PASSWORD_KEY = "oneTimePasswordEnabled";
    public static boolean isOneTimePasswordEnabled() {
        // Boolean.valueOf yields true only for "true" in any case after trimming; "yes" or "1"
        // read as false.
        return Boolean.valueOf(getProperty(ONE_TIME_PASSWORD_KEY, Boolean.FALSE.toString()).trim());
    }

    private static final String TRADINGPRO_STYLE_KEY = "tradingProStyleEnabled";
    public static boolean isTradingProStyleEnabled() {
        return Boolean.valueOf(getProperty(TRADINGPRO_STYLE_KEY, Boolean.FALSE.toString()).trim());
    }

    private static final String SPLIT_TRADABLE_NAME_KEY = "splitTradableName";
    public static boolean isSplitTradableName() {
        return Boolean.valueOf(getProperty(SPLIT_TRADABLE_NAME_KEY, Boolean.FALSE.toString()).trim());
    }

    public static int getIntProperty(String key, int defaultValueInt) {
        String defaultValue = String.valueOf(defaultValueInt);
        String value = getProperty(key, defaultValue).trim();
        // A blank value falls back to the default: "  " gives defaultValueInt and " 42 " gives 42,
        // while non-numeric text such as "abc" throws NumberFormatException.
        return (value.length() > 0) ? Integer.parseInt(value) : defaultValueInt;
    }

    private static final String NEW_VERSION_KEY = "newVersion";
    public static String getNewVersion() {
        return getProperty(NEW_VERSION_KEY, "");
    }

    private static final String FORCE_UPGRADE_KEY = "forceUpgrade";
    public static boolean isForceUpgrade() {
        // The value is used untrimmed here, so " true" with a leading space reads as false.
        return Boolean.valueOf(getProperty(FORCE_UPGRADE_KEY, Boolean.FALSE.toString())).booleanValue();
    }

    /**
     * Standard accessor for the background image.
     */
    public static ResourceIcon getBackgroundImage() {
        String defaultImage = sysBundle.getString(DEFAULT_BACKGROUND_IMAGE_KEY);
        String image = getProperty(BACKGROUND_IMAGE_KEY, defaultImage);
        return ImageLoader.loadImageWithLoader(Branding.class, ResourceClassLoader.getInstance(), image);
    }

    /**
     * Standard accessor for the logo image.
     */
    public static ResourceIcon getLogoImage() {
        String image = null;
        String defaultImage = null;
        // Demo mode reads its own key and default, so a logo set under logoImage does not show in
        // demo mode.
        if (DemoContext.INSTANCE.isDemo()) {
            defaultImage = sysBundle.getString(DEFAULT_DEMO_LOGO_IMAGE_KEY);
            image = getProperty(DEMO_LOGO_IMAGE_KEY, defaultImage);
        } else {
            defaultImage = sysBundle.getString(DEFAULT_LOGO_IMAGE_KEY);
            image = getProperty(LOGO_IMAGE_KEY, defaultImage);
        }

        return ImageLoader.loadImageWithLoader(Branding.class, ResourceClassLoader.getInstance(), image);
    }

    /**
     * Standard accessor for the icon image.
     */
    public static ResourceIcon getIconImage() {
        String defaultImage = sysBundle.getString(DEFAULT_ICON_IMAGE_KEY);
        String image = getProperty(ICON_IMAGE_KEY, defaultImage);
        return ImageLoader.loadImageWithLoader(Branding.class, ResourceClassLoader.getInstance(), image);
    }

    public static Color getMainScreenForeground() {
        // Color.decode accepts forms such as "#000000" or "0x00FF00"; text it cannot parse throws
        // NumberFormatException.
        return Color.decode(getProperty(MAIN_SCREEN_FG_KEY, DEFAULT_MAIN_SCREEN_FG));
    }

    /**
     * Standard accessor for the background text logo image.
     */
    public static ResourceIcon getBackgroundTextImage() {
        String defaultImage = sysBundle.getString(DEFAULT_JTLOGO_IMAGE_KEY);
        String image = getProperty(JTLOGO_IMAGE_KEY, defaultImage);
        return ImageLoader.loadImageWithLoader(Branding.class, ResourceClassLoader.getInstance(), image);
    }

    public static String[] getLinks() {
        try {
            // The link node is read straight from the system preferences rather than through
            // getProperty, so overrides do not apply and load need not have run.
            Preferences node = Config.getSystemNode().node(LINKS_NODE);
            String[] keys = node.keys();
            String[] links = new String[keys.length];
            for (int i = 0; i < links.length; i++) {
                // Values follow the order in which keys() returned the keys.
                links[i] = node.get(keys[i], null);
            }
            return links;
        } catch (BackingStoreException bse) {
            // A preferences store that cannot be read yields an empty array instead of an
            // exception.
            return new String[0];
        }
    }

    /**
     * contextPath is set before anything else, since getProperty throws while it is null.
     */
    public static void load() {
        //context stuff
        contextPath = "/promark/branding/com/peltalor/generalgui/system/settings";
        ResourceBundle bnd = loadBundle();
        // With a bundle, every key in it becomes an override; without one, only the five keys
        // below are taken from JNLP-aware properties, and an unset one stores null, which
        // getProperty passes over.
        if (bnd != null) {
            //overrides
            Enumeration<String> keys = bnd.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String value = bnd.getString(key);
                overrides.put(key, value);
            }
        } else {
          //map overrides to JnlpAwareProperties
            overrides.put(PRODUCT_NAME_KEY, JnlpAwareProperties.getProperty(PRODUCT_NAME_KEY));
            overrides.put(BACKGROUND_IMAGE_KEY, JnlpAwareProperties.getProperty(BACKGROUND_IMAGE_KEY));
            overrides.put(LOGO_IMAGE_KEY, JnlpAwareProperties.getProperty(LOGO_IMAGE_KEY));
            overrides.put(ICON_IMAGE_KEY, JnlpAwareProperties.getProperty(ICON_IMAGE_KEY));
            overrides.put(JTLOGO_IMAGE_KEY, JnlpAwareProperties.getProperty(JTLOGO_IMAGE_KEY));
        } 
    }
    
    /**
     * Tries the four bundle names in order and returns the first that loads, or null when all four
     * throw MissingResourceException.
     */
    private static ResourceBundle loadBundle() {
        ResourceBundle bnd = null;
        try {
            bnd  = BundleLoader.getBundle(BRANDING_FILE_1);
        } catch (MissingResourceException mre) {
            try {
                bnd  = BundleLoader.getBundle(BRANDING_FILE_2);
            } catch (MissingResourceException mre2) {
                try {
                    bnd  = BundleLoader.getBundle(BRANDING_FILE_3);
                } catch (MissingResourceException mre3) {
                    try {
                        bnd  = BundleLoader.getBundle(BRANDING_FILE_4);
                    } catch (MissingResourceException mre4) {
                        //no branding bundle available
                    }
                }
            }
        }
        return bnd;
    }
    

    private static String getProperty(String key, String defaultValue) {
        if (contextPath == null) {
            // contextPath is set only by load, so every branding accessor throws until load has
            // run.
            throw new IllegalStateException("Must call load() before attempting to get branding properties");
        }

        // The override is looked up with the full key, before any splitting at a dot.
        if (overrides.get(key) != null) {
            //first check override
            return overrides.get(key);
        } else {
            //next, check custom branding
            if (baseNode == null) {
                baseNode = Config.getSystemNode().node(contextPath);
            }

            Preferences node = baseNode;
            // A dotted key is split at its last dot into a child node path and a key: "feed.link"
            // reads key "link" from child node "feed" under baseNode. Because Preferences paths
            // are separated by slashes, "a.b.c" reads "c" from a single child named "a.b".
            int index = key.lastIndexOf('.');
            if (index != -1) {
                String path = key.substring(0, index);
                key = key.substring(index + 1);
                node = baseNode.node(path);
            }

            // The default comes back when the node holds no entry for the key.
            return node.get(key, defaultValue);    
        }
    }
}
