/*
 * Settings screen for the selector with no controls: init gives it a border layout, an empty grid
 * panel at the top, and the name General.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

class SelectorSettingsScreen extends SettingsScreen {

    public SelectorSettingsScreen() {
    }

    @Override
    public void init() {
        setLayout(new BorderLayout());
        
        JPanel contentPanel = new JPanel(new GridLayout());
        add(contentPanel, BorderLayout.NORTH);
        setName("General");

    }
}
