package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.generalgui.ui.DemoSessionSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.jwt.JWTDockableToolBar;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.context.OrderExportContext;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.login.LoginHandler;
import com.peltalor.util.config.Config;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Leaving the program from its menu: answering No to saving the settings still closes the
 * toolbar and the windows before the program ends, and leaves the saved settings as they were.
 */
public class AppFrameShutdownTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("appFrameShutdown");

	/** For each exit the program asks for while the test runs (each refused): whether the toolbar still showed. */
	private static final List<Boolean> toolbarShowingAtExit = new CopyOnWriteArrayList<Boolean>();

	@Test(timeout = 60000)
	public void answeringNoToSavingTheSettingsStillClosesTheWindowsBeforeTheExit() throws Exception {
		DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode();
		DemoSessionSupport.userContext();
		SessionContext.getSessionContext().setOrderExportContext(new OrderExportContext()); // as Main sets before the frame
		Preferences tools = Config.getUserNode().node("trading_tools");
		tools.put("savedBefore", "yes"); // saving the settings would write this node anew
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				toolbarShowingAtExit.add(toolbarShowing());
				throw new SecurityException("the test keeps the program running");
			}
		});
		try {
			final AppFrame[] frame = new AppFrame[1];
			SwingUtilities.invokeAndWait(() -> frame[0] = new AppFrame(new LoginHandler(new ArrayList(), false)));
			while (!toolbarShowing()) {
				Thread.sleep(100); // the frame builds its toolbar once it has read the settings
			}
			answer(() -> frame[0].new MenuActionListener().actionPerformed(
					new ActionEvent(frame[0], ActionEvent.ACTION_PERFORMED, AppFrame.C_EXIT)), "No");
			while (toolbarShowingAtExit.isEmpty()) {
				Thread.sleep(100);
			}
			assertEquals("exit asked while the toolbar still showed", Boolean.FALSE, toolbarShowingAtExit.get(0));
			assertEquals("yes", tools.get("savedBefore", null));
		} finally {
			System.setSecurityManager(null);
		}
	}

	private static boolean toolbarShowing() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JWTDockableToolBar && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the action on the event queue and answers the option dialog it shows with the button of the given text. */
	private static void answer(Runnable action, String text) throws Exception {
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, x -> true) : null;
				if (pane != null) {
					assertTrue(String.valueOf(pane.getMessage()).contains("settings"));
					SwingUtilities.invokeAndWait(find(pane, JButton.class, b -> text.equals(b.getText()))::doClick);
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}
}
