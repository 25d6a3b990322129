package com.peltalor.generalgui.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.awt.Color;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The global colour table of the Prices settings: a committed colour is the user's, and the
 * defaults are the colours of the program.
 */
public class ColorSettingsTableModelTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("colorSettingsTable");

	@Test
	public void committedColourIsNotTakenForTheDefaultAndDefaultsRestoreIt() {
		Color original = GUIColors.getDefaultColor(0);
		Color chosen = new Color(original.getRGB() ^ 0xFFFFFF);

		ColorSettingsTableModel model = new ColorSettingsTableModel();
		model.setColor(0, chosen);
		model.commit();

		ColorSettingsTableModel reopened = new ColorSettingsTableModel();
		assertEquals(chosen.getRGB(), reopened.getColor(0).getRGB());
		assertFalse("committed colour shown as the default", reopened.isDefaultColor(0));

		reopened.resetAllToDefaults();
		reopened.commit();
		assertEquals(original.getRGB(), new ColorSettingsTableModel().getColor(0).getRGB());
	}
}
