/*
 * Tests that a PreferenceStore, built over a user and a default Preferences node, stores a color
 * so that a new store over the same nodes reads it back. This must hold both for a key never read
 * before the put and for a key first read while a default value existed. Each test gets fresh
 * nodes under a scratch node of the user root, and tearDown removes that node so no stored value
 * carries into another test.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreferenceStoreTest {

    private static final String NODE = "preferenceStoreTest";

    private Preferences userPrefs;
    private Preferences defaultPrefs;

    @Before
    public void setUp() {
        userPrefs = Preferences.userRoot().node(NODE + "/user");
        defaultPrefs = Preferences.userRoot().node(NODE + "/default");
    }

    @After
    public void tearDown() throws Exception {
        // Removing the parent drops both the user and the default child nodes with it.
        Preferences.userRoot().node(NODE).removeNode();
    }

    @Test
    public void colorNeverFetchedIsKeptAfterRestart() {
        new PreferenceStore(userPrefs, defaultPrefs).putColor("bidColor", null, Color.RED);

        PreferenceStore restarted = new PreferenceStore(userPrefs, defaultPrefs);
        // Colors are compared through getRGB, so only the packed ARGB value has to match, not the
        // Color instance.
        assertEquals(Color.RED.getRGB(), restarted.getColor("bidColor", Color.BLACK).getRGB());
    }

    @Test
    public void fetchedColorChangedFromDefaultIsKeptAfterRestart() {
        // The default differs from the color put later, so the restarted store must return the
        // user's red rather than this default.
        defaultPrefs.put("bidColor", "0x0000FF");
        PreferenceStore store = new PreferenceStore(userPrefs, defaultPrefs);
        store.getColor("bidColor", Color.BLACK);
        store.putColor("bidColor", null, Color.RED);

        PreferenceStore restarted = new PreferenceStore(userPrefs, defaultPrefs);
        assertEquals(Color.RED.getRGB(), restarted.getColor("bidColor", Color.BLACK).getRGB());
    }
}
