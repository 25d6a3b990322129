/*
 * Settings page titled "General" whose init sets a border layout holding only an empty grid panel
 * at its top.
 */
package com.peltalor.tools.ws;

import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class GeneralSettingsScreen extends SettingsScreen {

    @Override
    public void init() {

	setLayout(new BorderLayout());

	add(new JPanel(new GridLayout()), BorderLayout.NORTH);

	setName("General");
    }
}
