/*
 * Points APPLICATION.DIR at a fresh temporary folder, initialises Config and loads the branding
 * once for the class. It then checks LoginDetailsPanel.isInputValid on a blank user name and a
 * normal one.
 */
package com.peltalor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login's check of the entered user name.
 */
public class LoginDetailsPanelTest {

	@BeforeClass
	public static void initConfig() throws Exception {
		File dir = Files.createTempDirectory("login").toFile();
		// Config is initialised only after the folder is set, so its settings go under the
		// temporary folder.
		System.setProperty("APPLICATION.DIR", dir.getAbsolutePath());
		Config.init(ProductType.PROMARK, "5.0", "test");
		Branding.load();
	}

	@Test
	public void blankUserNameIsRefusedAndMarked() {
		LoginDetailsPanel panel = new LoginDetailsPanel(new LoginHandler(new ArrayList(), false));
		// Spaces alone count as no name: the input is refused and the field's background turns to
		// UNACCEPTABLE_COLOR.
		panel.userNameField.setText("   ");
		assertFalse(panel.isInputValid());
		assertEquals(LoginHandler.UNACCEPTABLE_COLOR, panel.userNameField.getBackground());

		panel.userNameField.setText("trader1");
		assertTrue(panel.isInputValid());
	}
}
