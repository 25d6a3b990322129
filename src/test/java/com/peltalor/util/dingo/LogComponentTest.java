/*
 * Drives a LogComponent fed by two in-memory players whose entries are dynamic proxies, and checks
 * its search field and its filter dialog. loadedComponent builds the list inside a frame and loads
 * all four entries. find walks the component tree to reach the table, the text field, the toolbar
 * and the dialog's buttons. Clicks and text input run on the event thread, and each test disposes
 * its frame before it asserts.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The log player's list (LogComponent) and its filter dialog.
 */
public class LogComponentTest {

	/** A list in a frame, loaded with A0, B1, A2 and B3 from the players A and B. */
	private static LogComponent loadedComponent() throws Exception {
		// A one-element array lets the lambda hand the component back out of invokeAndWait.
		LogComponent[] component = new LogComponent[1];
		SwingUtilities.invokeAndWait(() -> {
			component[0] = new LogComponent(new LogPlayer[] {new ListPlayer("A", 0, 2), new ListPlayer("B", 1, 3)}, null,
					new WarningPanel(null));
			// The frame is never shown; it only gives the component a window ancestor for the
			// tests to dispose.
			new JFrame().add(component[0]);
			try {
				component[0].loadAll();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so a load failure is wrapped here and
				// reaches the caller through invokeAndWait's InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		return component[0];
	}

	@Test
	public void searchWithNoRowSelectedFindsTheFirstRow() throws Exception {
		LogComponent component = loadedComponent();
		JTable table = find(component, JTable.class, null);
		JTextField searchField = find(component, JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			searchField.setText("A");
			// postActionEvent fires the field's action listeners as if Enter had been pressed.
			searchField.postActionEvent();
		});
		SwingUtilities.getWindowAncestor(component).dispose();
		// With no row selected beforehand, the search must land on row 0, which holds A0.
		assertEquals(0, table.getSelectedRow());
	}

	@Test
	public void filterDialogKeepsTheEntriesOfTheEnabledPlayersOnly() throws Exception {
		LogComponent[] component = {loadedComponent()};
		JTable table = find(component[0], JTable.class, null);

		// untick B in the filter dialog and confirm it
		JToolBar toolBar = find(component[0], JToolBar.class, null);
		// The last toolbar button is the one clicked. invokeLater keeps the test thread free in
		// case the click blocks while the dialog is open.
		SwingUtilities.invokeLater(((AbstractButton) toolBar.getComponent(toolBar.getComponentCount() - 1))::doClick);
		JDialog dialog = null;
		// Polls every 50 ms for up to 10 seconds for a showing JDialog titled "Filter". If none
		// appears, dialog stays null, find returns null, and the doClick calls below fail.
		for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Filter".equals(((JDialog) w).getTitle())) {
					dialog = (JDialog) w;
				}
			}
		}
		// This copy is effectively final, so the lambda below can capture it.
		JDialog filter = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// find compares button text exactly, so these calls reach the button labelled B and
			// the OK button.
			find(filter, AbstractButton.class, "B").doClick();
			find(filter, AbstractButton.class, "OK").doClick();
		});
		// Waits up to 10 seconds for the row count to move off 4. The extra 300 ms gives any later
		// updates time to reach the table before it is read.
		for (long end = System.currentTimeMillis() + 10000; table.getRowCount() == 4 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		Thread.sleep(300);

		List<Object> shown = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				// The expected values come from the proxies' toString, which is the player name
				// plus the sequence.
				shown.add(table.getValueAt(row, 3));
			}
		});
		SwingUtilities.getWindowAncestor(component[0]).dispose();
		assertEquals(List.of("A0", "A2"), shown);
	}

	/**
	 * Searches depth-first, checking the node before its children, and returns the first match or
	 * null. A non-null text is compared by casting to AbstractButton, so it needs a button type.
	 */
	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Hands out one entry per given sequence, named by the player and the sequence. */
	private static class ListPlayer implements LogPlayer {
		private final String name;
		private final Deque<LogEntry> entries = new ArrayDeque<>();

		ListPlayer(String name, long... sequences) {
			this.name = name;
			for (long sequence : sequences) {
				MessageHeader header = new MessageHeader(sequence, 0, new java.util.Date(), MessageLogger.LogMessageTag.INFO);
				// Each entry is a LogEntry proxy that answers the listed method names. Any other
				// method gets null, which for a primitive return type ends in a
				// NullPointerException. Inside the lambda, this is the enclosing ListPlayer, not
				// the proxy.
				entries.add((LogEntry) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {LogEntry.class},
						(proxy, method, args) -> {
							switch (method.getName()) {
							case "getHeader": return header;
							case "getLogPlayer": return this;
							case "getObject": return new Object();
							case "toString": return name + sequence;
							// Identity equality, with a matching identity hash code.
							case "equals": return proxy == args[0];
							case "hashCode": return System.identityHashCode(proxy);
							case "isEnabled": return true;
							// The pattern must match the whole name-plus-sequence string.
							case "match": return ((Pattern) args[0]).matcher(name + sequence).matches();
							case "isFilteredOut": case "play": return false;
							default: return null;
							}
						}));
			}
		}

		public LogEntry getItemAt(int row) {
			// Hands out the head entry only once the requested row has reached its sequence, and
			// null otherwise. For B with 1 and 3: row 0 gives null, row 1 gives B1, row 2 gives
			// null, row 3 gives B3.
			return !entries.isEmpty() && entries.peek().getHeader().getSequence() <= row ? entries.poll() : null;
		}

		public boolean isReady() {
			return !entries.isEmpty();
		}

		public String getDisplayName() {
			return name;
		}

		public List<ReceivedFactory> getReceivedFactories() {
			return new ArrayList<>();
		}

		public void writeItem(LogEntry item) {
		}

		public boolean canRead(File f) {
			return true;
		}

		public void load(File f) {
		}

		public String[] getFileTypes() {
			return new String[0];
		}
	}
}
