package com.peltalor.api;

import java.awt.Component;

public interface SettingsItem {
    // Load settings from the settingstree
    public void load();

    // Commit settings to the settingstree
    public void commit();

    // Abort changes -> revert to old values
    public void abort();

    // Reset user to default settings
    public void resetToDefaults(boolean factory);

    /**
     * UI component that edits these settings.
     */
    public Component getComponent();
}
