package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsComponent;
import com.peltalor.util.font.DisplayScaling;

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
	/**
	 * Whether the screen is a 4K one, on which the panels are laid out larger.
	 */
	public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();

	/**
	 * The settings the controls of the screen show.
	 */
	protected final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	protected final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

	public SettingsPanel()
	{
		// Controls are left-aligned by default.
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

	/**
	 * The panel is itself the component shown for the SettingsComponent.
	 */
	public Component getComponent()
	{
		return this;
	}
}
