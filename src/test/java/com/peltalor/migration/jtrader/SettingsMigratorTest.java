/*
 * Writes a small set of J-Trader property files into a temporary folder. It then starts a child
 * JVM in that folder, with that folder as its home, whose User.main runs the migrator and acts as
 * the user. The child exits with 0 once the status label reports "finished", or with 1 after about
 * twenty seconds. The test then reads login.xml and alice.xml from the folder and checks the
 * converted entries. It is skipped when there is no display.
 */
package com.peltalor.migration.jtrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The settings migrator, run as a user runs it: started in the folder holding the J-Trader
 * settings, the user picks a profile and presses Migrate. Needs a display (CI runs under xvfb).
 */
public class SettingsMigratorTest {

	@Test
	public void migratesAJTraderProfileToAProMarkProfile() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path work = Files.createTempDirectory("migrate");
		// The global file holds one trading host address and one price feed address.
		Files.write(work.resolve("JTraderGlobal.properties"), Arrays.asList("live.hostAddress.count=1",
				"live.hostAddress0=127.0.0.1:7001", "live.priceFeedAddress.count=1",
				"live.priceFeedAddress0=127.0.0.1:7002"), StandardCharsets.UTF_8);
		Files.write(work.resolve("alice.properties"), Arrays.asList("language=en"), StandardCharsets.UTF_8);
		// Profile 0 of the user alice holds two windows: a main window with one hot quotes
		// contract, and a reflector on the same contract.
		Files.write(work.resolve("alice_0.properties"), Arrays.asList("windows.count=2",
				"window0.CLASS=peltalor.ui.MainFrame", "window0.title=Energy",
				"window0.hotQuotes.TradableItem.0=ICE,Brent,Jan26",
				"window1.CLASS=peltalor.ui.reflector.Reflector", "window1.contract=ICE,Brent,Jan26"),
				StandardCharsets.UTF_8);

		// The child shares this JVM's class path so that it can load User and the migrator, and
		// the working directory decides where it finds and writes the files.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + work, "-cp", System.getProperty("java.class.path"), User.class.getName())
				.directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("out.txt").toFile()).start();
		// The 60 second wait is longer than the child's own limit of about twenty seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The child's output is the assertion message, so a failing exit code shows its log.
		assertEquals(new String(Files.readAllBytes(work.resolve("out.txt"))), 0, p.exitValue());

		String login = new String(Files.readAllBytes(work.resolve("login.xml")), StandardCharsets.UTF_8);
		assertTrue(login.contains("<entry key=\"server\" value=\"socket://127.0.0.1:7001\"/>"));
		assertTrue(login.contains("<entry key=\"priceFeedPort\" value=\"7002\"/>"));
		String profile = new String(Files.readAllBytes(work.resolve("alice.xml")), StandardCharsets.UTF_8);
		assertTrue(profile.contains("<entry key=\"name.0\" value=\"Energy\"/>"));
		// The comma-separated contract "ICE,Brent,Jan26" is stored separated by slashes.
		assertTrue(profile.contains("<entry key=\"0\" value=\"ICE/Brent/Jan26\"/>"));
		assertTrue(profile.contains("<entry key=\"class\" value=\"com.peltalor.tools.reflector.RflrWindow\"/>"));
	}

	/**
	 * Starts the migrator, picks the first profile, presses Migrate and waits for it to finish.
	 */
	public static class User {
		public static void main(String[] args) throws Exception {
			// The code below relies on this call returning once the migrator's frame is up; the
			// frame is then taken as the first in Frame.getFrames.
			SettingsMigrator.main(args);
			final Frame[] frame = new Frame[1];
			SwingUtilities.invokeAndWait(() -> frame[0] = Frame.getFrames()[0]);
			SwingUtilities.invokeAndWait(() -> {
				// A null text matches the first list of any text; index 0 is the first profile.
				find(frame[0], JList.class, null).setSelectedIndex(0);
				find(frame[0], JButton.class, "Migrate").doClick();
			});
			// Up to 200 checks at 100 ms intervals, about twenty seconds, before giving up with
			// exit code 1.
			for (int i = 0; i < 200; i++) {
				Thread.sleep(100);
				final String[] status = new String[1];
				SwingUtilities.invokeAndWait(() -> status[0] = statusText(frame[0]));
				// System.exit ends the JVM even though Swing threads are still alive.
				if (status[0] != null && status[0].contains("finished"))
					System.exit(0);
			}
			System.exit(1);
		}

		private static String statusText(Container c) {
			for (Component child : c.getComponents()) {
				// The status label is known by its fixed opening words, whatever progress text
				// follows them.
				if (child instanceof JLabel && ((JLabel) child).getText() != null
						&& ((JLabel) child).getText().startsWith("JTrader profile migration"))
					return ((JLabel) child).getText();
				if (child instanceof Container) {
					String found = statusText((Container) child);
					if (found != null)
						return found;
				}
			}
			return null;
		}

		private static <T extends Component> T find(Container c, Class<T> type, String text) {
			for (Component child : c.getComponents()) {
				// A non-null text is read through a JButton cast, so text is usable only when the
				// type is JButton; a null text matches any instance of the type.
				if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
					return type.cast(child);
				if (child instanceof Container) {
					T found = find((Container) child, type, text);
					if (found != null)
						return found;
				}
			}
			return null;
		}
	}
}
