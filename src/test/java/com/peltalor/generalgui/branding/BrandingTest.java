/*
 * Checks that Branding.load reads the shipped branding bundle and that its getters prefer bundle
 * values to preferences. Keys missing from the bundle are read from a system preference node, and
 * a dotted key reads a child node. Config is set up once with an empty system preferences tree.
 */
package com.peltalor.generalgui.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.util.config.Config;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrandingTest {

    /**
     * The system preference node the second test writes to, which Branding reads for keys the
     * bundle lacks.
     */
    private static final String SETTINGS = "/promark/branding/com/peltalor/generalgui/system/settings";

    @BeforeClass
    public static void loadBranding() {
        // An empty system root in the preferences export format, so no stored setting changes the
        // first test's values.
        String prefs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">"
                + "<preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"system\"><map/></root></preferences>";
        Config.initTest(null, null, new ByteArrayInputStream(prefs.getBytes(StandardCharsets.UTF_8)), null);
        // as the start calls it
        Branding.load();
    }

    @Test
    public void shippedBrandingBundleGivesTheBrandingValues() {
        // These values come from the shipped bundle, since the preference tree is empty.
        assertEquals("Peltalor Pro-Mark", Branding.getProductName());
        assertEquals(Color.BLACK, Branding.getMainScreenForeground());
        assertFalse(Branding.isOneTimePasswordEnabled());
        assertFalse(Branding.isTradingProStyleEnabled());
    }

    @Test
    public void bundleValuesOverridePreferencesAndDottedKeysReadChildNodes() throws Exception {
        // Values written here are removed in finally, so a test run afterwards again sees an empty
        // node.
        Preferences settings = Config.getSystemNode().node(SETTINGS);
        settings.put("productName", "Other");
        settings.node("login").put("handshakeInterval", "7");
        try {
            // "Other" is stored in the node, yet the bundle's name still wins.
            assertEquals("Peltalor Pro-Mark", Branding.getProductName());
            // "login.handshakeInterval" is read as key handshakeInterval of child node login, so 7
            // beats the default 5; handshakeTimeout exists nowhere, so the default 15 comes back.
            assertEquals(7, Branding.getIntProperty("login.handshakeInterval", 5));
            assertEquals(15, Branding.getIntProperty("login.handshakeTimeout", 15));
        } finally {
            settings.remove("productName");
            settings.node("login").removeNode();
        }
    }
}
