package com.peltalor.generalgui.ui.settings;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Settings panel with the "always on top" switch of one kind of window, kept in the general
 * settings under the key given (e.g. GUIGeneralSettings.BUY_TICKET_ON_TOP).
 */
public class OnTopSettingsPanel extends SettingsPanel
{
	/**
	 * The setting key this panel reads and writes; the same key is used for the stored value and
	 * its default.
	 */
	private final String key;
	private final JCheckBox onTopBox;

	/**
	 * @param bundle the bundle of the screen, holding the texts "OnTopTitle" and "OnTop".
	 * @param key the setting key of the window kind.
	 */
	public OnTopSettingsPanel(ResourceBundle bundle, String key)
	{
		super(new BorderLayout());
		this.key = key;
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("OnTopTitle")));
		onTopBox = new JCheckBox(bundle.getString("OnTop"));
		add(onTopBox, BorderLayout.WEST);
	}

	public boolean isOnTop()
	{
		// Reads the stored value, not the check box, so it does not change until commit.
		return GUISettings.getSettings().getBoolean(key, false);
	}

	public void load()
	{
		onTopBox.setSelected(isOnTop());
	}

	public void commit()
	{
		// Stored in the general group.
		GUISettings.getSettings().putBoolean(key, GUISettings.GENERAL_GROUP, onTopBox.isSelected());
	}

	public void abort()
	{
		// Shows the stored value again, dropping an unsaved tick.
		load();
	}

	public void resetToDefaults(boolean global)
	{
		// Only shows the default; it is stored on the next commit. The global flag makes no
		// difference here.
		onTopBox.setSelected(GUISettings.getSettings().getDefaultBoolean(key, false));
	}
}
