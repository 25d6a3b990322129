/*
 * Runs LoginHandler.doLogin on a thread of its own, because it does not return while the login
 * window is open. It waits up to ten seconds for the details panel to show. The first test seeds
 * the login node with a user name, a server and a trade settings flag. It then works the trade
 * type combo and the user name field on the event thread and finds hints and the Login button by
 * their resource bundle texts. The second test reloads the preferences while the window is open
 * and counts the tabbed panes. Both tests press Cancel and join the login thread.
 */
package com.peltalor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.sessionServer.SDemoPriceFeedFactory;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The login window of a non-demo start: it opens with the user name saved by the last login, shows
 * the hint of a missing trade type until it is chosen, and refuses an empty user name with its
 * message.
 */
public class LoginHandlerTest {

	@Test
	public void opensWithSavedUserNameClearsTheMetHintAndRefusesAnEmptyName() throws Exception {
		// The demo login loads the settings and the session that the login window reads.
		DemoSessionSupport.loggedInSession(); // the settings and the session the login reads
		String demo = System.getProperty("peltalor.api.demo");
		// The finally block restores the property when it had a value.
		System.clearProperty("peltalor.api.demo"); // a start that is not a demo
		try {
			File dir = Files.createTempDirectory("login").toFile();
			System.setProperty("APPLICATION.DIR", dir.getAbsolutePath());
			Config.init(ProductType.PROMARK, "5.0", "loginHandlerTest"); // settings with a login node
			Config.getLoginNode().put("userName", "trader1");
			Config.getLoginNode().node("servers").put("0", "socket://127.0.0.1:9"); // the server the last login chose
			Config.getLoginNode().put("server", "socket://127.0.0.1:9");
			Config.getLoginNode().putBoolean("defaultTradeSettings", true);
			ArrayList priceFeedFactories = new ArrayList();
			priceFeedFactories.add(new SDemoPriceFeedFactory());
			final LoginHandler handler = new LoginHandler(priceFeedFactories, false);
			// The flag starts true, so false at the end shows that doLogin really returned false.
			final boolean[] loggedIn = { true };
			Thread login = new Thread() {
				public void run() {
					loggedIn[0] = handler.doLogin();
				}
			};
			login.start();
			// Up to 100 waits of 100 ms, about ten seconds, for the panel to exist and show.
			for (int i = 0; i < 100 && (handler.loginDetailsPanel == null || !handler.loginDetailsPanel.isShowing()); i++) {
				Thread.sleep(100);
			}
			assertTrue("login window shown", handler.loginDetailsPanel != null && handler.loginDetailsPanel.isShowing());
			assertEquals("trader1", handler.loginDetailsPanel.getUserName());

			final Container window = SwingUtilities.getWindowAncestor(handler.loginDetailsPanel);
			ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
			// on the Advanced tab: the user's own trade settings, the trade type not chosen, then chosen
			final JComboBox tradeType = DemoSessionSupport.find(window, JComboBox.class,
					c -> c.getItemCount() > 0 && bundle.getString("TradeType.Default").equals(c.getItemAt(0)));
			// Ticking the first check box next to the combo and choosing entry 0, the default
			// trade type, leaves the trade type not chosen, which shows the hint and disables
			// Login.
			SwingUtilities.invokeAndWait(() -> {
				DemoSessionSupport.find(tradeType.getParent(), JCheckBox.class, b -> true).doClick();
				tradeType.setSelectedIndex(0);
			});
			assertNotNull("hint shown", find(window, bundle.getString("LoginNoTradeSettings")));
			assertFalse(find(window, bundle.getString("LoginButton")).isEnabled());
			// Entry 1 is a real choice, which must enable Login and remove the hint label.
			SwingUtilities.invokeAndWait(() -> tradeType.setSelectedIndex(1));
			assertTrue("login enabled", find(window, bundle.getString("LoginButton")).isEnabled());
			assertNull("hint cleared", find(window, bundle.getString("LoginNoTradeSettings")));

			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Changing the text on the event thread lets the panel's checks run before the
					// next lookup.
					handler.loginDetailsPanel.userNameField.setText("");
				}
			});
			assertNotNull("message shown", find(window, bundle.getString("LoginNoUserName")));
			assertFalse("login refused", find(window, bundle.getString("LoginButton")).isEnabled());

			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					((AbstractButton) find(window, bundle.getString("Cancel"))).doClick();
				}
			});
			// If the thread is still running after ten seconds, loggedIn stays true and the next
			// assertion fails.
			login.join(10000);
			assertFalse(loggedIn[0]);
		} finally {
			// Only the seeded keys are removed, so the login node keeps whatever it held before.
			Config.getLoginNode().remove("userName");
			Config.getLoginNode().node("servers").removeNode();
			Config.getLoginNode().remove("server");
			Config.getLoginNode().remove("defaultTradeSettings");
			if (demo != null) {
				System.setProperty("peltalor.api.demo", demo);
			}
		}
	}

	@Test
	public void reloadingThePreferencesLeavesOneSetOfTabs() throws Exception {
		DemoSessionSupport.loggedInSession();
		System.setProperty("APPLICATION.DIR", Files.createTempDirectory("login").toFile().getAbsolutePath());
		Config.init(ProductType.PROMARK, "5.0", "loginHandlerTest"); // settings with a login node
		ArrayList priceFeedFactories = new ArrayList();
		priceFeedFactories.add(new SDemoPriceFeedFactory());
		final LoginHandler handler = new LoginHandler(priceFeedFactories, false);
		Thread login = new Thread(() -> handler.doLogin());
		login.start();
		for (int i = 0; i < 100 && (handler.loginDetailsPanel == null || !handler.loginDetailsPanel.isShowing()); i++) {
			Thread.sleep(100);
		}
		final JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(handler.loginDetailsPanel);
		// A one-element array, so the lambda can write the count.
		final int[] tabbedPanes = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// Reloading and counting run in one event thread task, so nothing else changes the
			// content pane in between; exactly one JTabbedPane must be left.
			handler.reloadPreferences();
			for (Component c : dialog.getContentPane().getComponents()) {
				if (c instanceof JTabbedPane) tabbedPanes[0]++;
			}
			((AbstractButton) find(dialog, ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("Cancel"))).doClick();
		});
		login.join(10000);
		assertEquals(1, tabbedPanes[0]);
	}

	/** The label or button showing that text. */
	private static Component find(Container c, String text) {
		// Searches depth first through all nested containers and returns the first label or button
		// whose text is exactly equal; null when none matches.
		for (Component child : c.getComponents()) {
			if ((child instanceof JLabel && text.equals(((JLabel) child).getText()))
					|| (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
