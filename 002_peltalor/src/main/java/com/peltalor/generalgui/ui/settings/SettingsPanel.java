package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsComponent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A group of controls on a settings screen, registered with SettingsScreen.addPanel: load shows
 * the stored values, commit stores what the controls show, abort drops the changes and
 * resetToDefaults puts the defaults back.
 */
public abstract class SettingsPanel extends JPanel implements SettingsComponent
{
	public SettingsPanel()
	{
		super(new FlowLayout(FlowLayout.LEFT));
	}

	public SettingsPanel(LayoutManager layout)
	{
		super(layout);
	}

	public abstract void load();

	public abstract void commit();

	public abstract void abort();

	public abstract void resetToDefaults(boolean global);

	public Component getComponent()
	{
		return this;
	}
}
