/*
 * Tests AbstractCompoundObjectTableModel through a one-column subclass over a list of Node trees,
 * where expanding a row adds its sub-objects as rows. A SUB_OBJECTS change on an expanded row must
 * rebuild its rows without any exception on the Swing event thread. Expanded flags and entry
 * titles written by saveState must come back on the same rows after loadState into a new model
 * over the same list.
 */
package com.peltalor.util.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Rows of compound objects: children shown when a row is expanded, and the rows' saved state.
 */
public class CompoundObjectTableModelTest {

	/** A row object whose sub-objects are its children. */
	static class Node implements CompoundObject<Node> {
		final String name;
		/**
		 * getSubObjects returns this list itself, so the test can remove children directly and the
		 * model then sees the shorter list.
		 */
		final ArrayList<Node> children = new ArrayList<Node>();

		Node(String name, Node... children) {
			this.name = name;
			this.children.addAll(Arrays.asList(children));
		}

		/**
		 * A node counts as compound only while it has at least one child.
		 */
		public boolean isCompound() { return !children.isEmpty(); }
		public int getSubObjectCount() { return children.size(); }
		public AbstractList<Node> getSubObjects() { return children; }
		/**
		 * The listener methods keep no listeners, so a Node never reports a change; the test hands
		 * the event to the model itself.
		 */
		public void addPropertyChangeListener(PropertyChangeListener l) { }
		public void addPropertyChangeListener(String p, PropertyChangeListener l) { }
		public void removePropertyChangeListener(PropertyChangeListener l) { }
		public void removePropertyChangeListener(String p, PropertyChangeListener l) { }
		public String toString() { return name; }
	}

	static class Model extends AbstractCompoundObjectTableModel<Object> {
		Model(ListModel list) {
			super(list, new ColumnInfo[] { new ColumnInfo<Object>("Name") }, false);
		}

		/**
		 * The key is the node's name, so saved state is tied to names such as "B" rather than to
		 * row positions.
		 */
		public String getStateKey(Object object) { return String.valueOf(object); }
		/**
		 * Each cell holds the row's object itself.
		 */
		public Object getValueAt(int row, int column) { return getObjectAt(row); }
	}

	@Test(timeout = 30000)
	public void expandedRowLosingChildrenIsRebuilt() throws Exception {
		Node a = new Node("A", new Node("a1"), new Node("a2"), new Node("a3"));
		DefaultListModel list = new DefaultListModel();
		list.addElement(a);
		Model model = new Model(list);
		model.setExpanded(0, true);
		// A and its three children make four rows.
		assertEquals(4, model.getRowCount());

		final List<Throwable> thrown = new ArrayList<Throwable>();
		// The event thread's own handler is kept so it can be put back once the change has been
		// handled.
		final Thread.UncaughtExceptionHandler[] before = new Thread.UncaughtExceptionHandler[1];
		SwingUtilities.invokeAndWait(() -> {
			before[0] = Thread.currentThread().getUncaughtExceptionHandler();
			// Any exception thrown on the event thread is collected instead of printed, so the
			// test can fail on it.
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
		});
		// Removes a2 and a3, leaving A with only a1.
		a.children.subList(1, 3).clear();
		// The test delivers the event itself, because Node's listener methods do nothing.
		model.propertyChange(new PropertyChangeEvent(a, CompoundObject.SUB_OBJECTS, null, null));
		// Running this on the event thread also waits for any tasks queued there before it, so
		// work the change posted there has finished before the checks.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(before[0]));

		assertEquals("thrown on the event thread: " + thrown, 0, thrown.size());
		// Only A and a1 remain.
		assertEquals(2, model.getRowCount());
	}

	@Test(timeout = 30000)
	public void savedStateComesBackOnEveryRow() throws Exception {
		DefaultListModel list = new DefaultListModel();
		list.addElement(new Node("A", new Node("a1"), new Node("a2")));
		list.addElement(new Node("B", new Node("b1")));
		list.addElement(new Node("C", new Node("c1")));
		Model saved = new Model(list);
		// Expanding from the bottom row up keeps the indexes of rows not yet expanded unchanged. C
		// at 2 gives A, B, C, c1; B at 1 gives A, B, b1, C, c1; A at 0 gives A, a1, a2, B, b1, C,
		// c1.
		saved.setExpanded(2, true);
		saved.setExpanded(1, true);
		saved.setExpanded(0, true);
		// Row 5 is C, so the title is set on C's entry.
		saved.getEntry(5).title = "Sea";

		Preferences root = Preferences.userRoot().node("peltalorTest/compoundModel");
		try {
			saved.saveState(root);
			Model loaded = new Model(list);
			loaded.loadState(root);
			// With all three rows expanded again there are 3 + 2 + 2 = 7 rows, with B at row 3 and
			// C at row 5.
			assertEquals(7, loaded.getRowCount());
			assertTrue(loaded.isExpanded(3));
			assertTrue(loaded.isExpanded(5));
			assertEquals("Sea", loaded.getEntry(5).title);
			// A never had a title set, so it must load with none.
			assertNull(loaded.getEntry(0).title);
		} finally {
			root.removeNode();
		}
	}
}
