/*
 * Holds two fixed lookup tables built once when the class loads: action aliases to function-key
 * strokes, and integer codes to tool or function-key names. getShortcutKey and getFunctionKeyName
 * each read one table. parseKeyMapping joins them, turning an "alias=code" string into an entry
 * that pairs the name found for the code with the keystroke found for the alias. Both tables are
 * filled only in the static initializer, and this class never changes them afterwards.
 */
package com.peltalor.login;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.apache.commons.collections.DefaultMapEntry;

/**
 * Needed because parseKeyMapping assigns the raw DefaultMapEntry to a typed Map.Entry.
 */
@SuppressWarnings("unchecked")
public class KeyMappings {

    private static final Map<String, KeyStroke> shortCutKeyMap = new HashMap<>();
    private static final Map<Integer, String> functionKeyMap = new HashMap<>();
    private static final Map<String, Object> ptaProfileSettingsMap = new HashMap<>();

    static {
        // Fills both maps during class initialization, before any static lookup method can run.
        initShortcutKeys();
        initFunctionKeys();
    }

    private static void initShortcutKeys() {
        // Aliases come in blocks of twelve: keyActionN maps to F(N mod 12 + 1), with no modifier
        // for N 0–11, Shift for 12–23 and Ctrl for 24–35. For example, keyAction14 is Shift+F3 and
        // keyAction27 is Ctrl+F4.
        KeyMappings.shortCutKeyMap.put("client.keyAction0", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction1", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction2", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction3", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction4", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction5", KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction6", KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction7", KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction8", KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction9", KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction10", KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction11", KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        KeyMappings.shortCutKeyMap.put("client.keyAction12", KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction13", KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction14", KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction15", KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction16", KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction17", KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction18", KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction19", KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction20", KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction21", KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction22", KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction23", KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.SHIFT_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction24", KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction25", KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction26", KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction27", KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction28", KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction29", KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction30", KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction31", KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction32", KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction33", KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction34", KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_MASK));
        KeyMappings.shortCutKeyMap.put("client.keyAction35", KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK));
    }

    private static void initFunctionKeys() {
        // The integer keys are sparse; a code not listed here, such as 2, has no name and looks up
        // as null.
        KeyMappings.functionKeyMap.put(1, "NewWindow.tool");
        KeyMappings.functionKeyMap.put(5, "Settings.tool");
        KeyMappings.functionKeyMap.put(7, "BuyTrade.tool");
        KeyMappings.functionKeyMap.put(8, "SellTrade.tool");
        KeyMappings.functionKeyMap.put(21, "Dom.tool");
        KeyMappings.functionKeyMap.put(10, "PULL_ALL_ACCOUNT.functionKey");
        KeyMappings.functionKeyMap.put(11, "PULL_ALL_BUYS.functionKey");
        KeyMappings.functionKeyMap.put(12, "PULL_ALL_SELLS.functionKey");
        KeyMappings.functionKeyMap.put(13, "PULL_ALL_CONTRACT.functionKey");
        KeyMappings.functionKeyMap.put(26, "HIT.functionKey");
        KeyMappings.functionKeyMap.put(29, "TAKE.functionKey");
    }

    public static KeyStroke getShortcutKey(String i18n_resource_key) {
        // Returns null for any alias outside keyAction0 to keyAction35.
        return KeyMappings.shortCutKeyMap.get(i18n_resource_key);
    }

    public static String getFunctionKeyName(int keyCode) {
        return KeyMappings.functionKeyMap.get(keyCode);
    }

    public static Map.Entry<String, KeyStroke> parseKeyMapping(String keyMappingArrayValue) {
        Map.Entry<String, KeyStroke> keyMapEntry = null;
        // Null input, text without "=", or a non-numeric code throws inside this block; the empty
        // catch swallows it, so the method returns null.
        try {
            // Only the first two parts after splitting on "=" are used, so "a=1=2" reads as alias
            // a and code 1.
            String[] keyAndValue = keyMappingArrayValue.split("=");
            String keyActionAlias = keyAndValue[0];
            int keyEventCode = Integer.parseInt(keyAndValue[1]);
            String functionKeyName = KeyMappings.functionKeyMap.get(keyEventCode);
            KeyStroke key = KeyMappings.shortCutKeyMap.get(keyActionAlias);
            // Lookups that miss do not throw. "client.keyAction13=7" yields the entry
            // BuyTrade.tool to Shift+F2. An unknown code gives a null key, and an unknown alias
            // gives a null value.
            keyMapEntry = new org.apache.commons.collections.DefaultMapEntry(functionKeyName, key);
        } catch (java.lang.Exception e) {

        }
        return keyMapEntry;
    }
}
