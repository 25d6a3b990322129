package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsComponent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * A page of the settings frame (or of a tool's settings). A screen builds its layout in init and
 * registers its sub-panels with addPanel; load, commit, abort and resetToDefaults are passed on to
 * every registered panel, in the order they were added.
 */
public abstract class SettingsScreen extends JPanel implements SettingsComponent
{
	/**
	 * The bundle the screens of the settings read their labels from.
	 */
	protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Each panel appears once here, in the order it was added. load, commit, abort and reset pass
	 * through it in that order.
	 */
	private final List<SettingsComponent> panels = new ArrayList<SettingsComponent>();

	/**
	 * The settings the controls of the screen show.
	 */
	protected final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	protected final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();


	/**
	 * Set once init has run: init builds the screen and is run once, before the first load or the
	 * first time the screen is shown, whichever comes first.
	 */
	private boolean initialised;

	public SettingsScreen()
	{
		super(new FlowLayout(FlowLayout.LEFT));
	}

	public SettingsScreen(LayoutManager layout)
	{
		super(layout);
	}

	/**
	 * Builds the content of the screen and registers its panels with addPanel.
	 */
	public abstract void init();

	/**
	 * Registers a panel so that it takes part in load, commit, abort and reset.
	 */
	public void addPanel(SettingsComponent panel)
	{
		// Null and repeated panels are ignored, so each panel is called once per pass.
		if (panel != null && !panels.contains(panel))
		{
			panels.add(panel);
		}
	}

	public List<SettingsComponent> getPanels()
	{
		// This is the live list, not a copy.
		return panels;
	}

	private void initialise()
	{
		if (!initialised)
		{
			// The flag is set before init runs, so a call to load or addNotify made from within
			// init does not run init again.
			initialised = true;
			init();
		}
	}

	@Override
	public void addNotify()
	{
		// Builds the content before the component is made displayable, so the screen is never
		// shown empty.
		initialise();
		super.addNotify();
	}

	/**
	 * Shows the stored settings in every panel.
	 */
	public void load()
	{
		initialise();
		// Iterates a copy, so a panel that registers more panels during the pass does not break
		// the loop.
		for (SettingsComponent panel : new ArrayList<SettingsComponent>(panels))
		{
			panel.load();
		}
	}

	/**
	 * Stores what every panel shows.
	 */
	public void commit()
	{
		initialise();
		for (SettingsComponent panel : new ArrayList<SettingsComponent>(panels))
		{
			panel.commit();
		}
	}

	/**
	 * Drops the changes every panel holds.
	 */
	public void abort()
	{
		// Does not run init: a screen that was never built has no panels and nothing to drop.
		for (SettingsComponent panel : new ArrayList<SettingsComponent>(panels))
		{
			panel.abort();
		}
	}

	/**
	 * Puts every panel back to its defaults.
	 * @param global true when all screens are reset together (global defaults), false when only
	 * the screen on view is.
	 */
	public void resetToDefaults(boolean global)
	{
		initialise();
		for (SettingsComponent panel : new ArrayList<SettingsComponent>(panels))
		{
			panel.resetToDefaults(global);
		}
	}

	public Component getComponent()
	{
		return this;
	}
}
