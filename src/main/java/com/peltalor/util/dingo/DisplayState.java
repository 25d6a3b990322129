/*
 * Holds the mutable view state for the log table: a text value per field name, an ordered list of
 * keys without duplicates, a list of failure messages, and the set of log players currently
 * enabled. getKeys and getFailures return the internal lists themselves, so a caller that changes
 * them changes this state.
 */
package com.peltalor.util.dingo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keep track of the states of display etc for the table.
 */
public class DisplayState {

    private final HashMap<String, String> values = new HashMap();
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> failures = new ArrayList<String>();
    private HashSet<LogPlayer> enabledPlayers = new HashSet<LogPlayer>();

    public void setValue(String fieldName, String value) {
        values.put(fieldName, value);
    }

    public String getValue(String field) {
        return values.get(field);
    }
    
    public boolean hasFailure(String name) {
        return failures.contains(name);
    }

    /**
     * A change is reported only when an earlier non-empty value exists and differs: old "5" and
     * new "6" give true, while no old value, an old "", or a null new value give false.
     */
    public boolean isValueChanged(String field, String value) {
        if (value == null) {
            return false;
        }
        String oldValue = values.get(field);
        return oldValue != null && !oldValue.isEmpty() && !value.equals(oldValue);
    }

    public void addKey(String key) {
        // The contains check keeps the key list free of duplicates while preserving first-added
        // order.
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    public List<String> getKeys() {
        return keys;
    }

    public void addFailure(String message) {
        failures.add(message);
    }

    public List<String> getFailures() {
        return failures;
    }
    
    public void clearFailures() {
        failures.clear();
    }

    public boolean isPlayerEnabled(LogPlayer player) {
        return enabledPlayers.contains(player);
    }

    public void setPlayerEnabled(LogPlayer player, boolean enabled) {
        if (enabled) {
            enabledPlayers.add(player);
        } else {
            enabledPlayers.remove(player);
        }
    }
}
