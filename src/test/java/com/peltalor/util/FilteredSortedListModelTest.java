/*
 * Tests that FilteredSortedListModel keeps a filtered view of a DefaultListModel in step with it
 * in three cases: an element inserted into the source, an element replaced in place, and an
 * element whose acceptance changes through a property-change event while the source list stays the
 * same. Each test fills the source, wraps it, sets a filter and then changes the source or an
 * element. It then compares the view, read back through the view helper, with the expected
 * elements in source order.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class FilteredSortedListModelTest {

	/**
	 * Accepts an element when its toString text begins with a lower-case "a", so "a1" and "a2"
	 * pass and "x" does not; a null element would throw, since toString is called on it.
	 */
	private static final Filter<Object> STARTS_WITH_A = new Filter<Object>() {
		public boolean accepts(Object o) {
			return o.toString().startsWith("a");
		}
	};

	/**
	 * Reads the model only through getSize and getElementAt, which gives the elements in the order
	 * a list showing the model would draw them.
	 */
	private static List<Object> view(FilteredSortedListModel model) {
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); ++i)
			shown.add(model.getElementAt(i));
		return shown;
	}

	/**
	 * These additions come before any model wraps the source, so only the changes made after
	 * wrapping test how the model follows its source.
	 */
	private static DefaultListModel source(Object... items) {
		DefaultListModel source = new DefaultListModel();
		for (Object item : items)
			source.addElement(item);
		return source;
	}

	@Test
	public void insertInFrontHalfOfFilteredViewKeepsSourceOrder() {
		DefaultListModel source = source("a1", "x", "y", "z", "w");
		FilteredSortedListModel model = new FilteredSortedListModel(source);
		model.setFilter(STARTS_WITH_A);

		// The source becomes a1, x, a2, y, z, w; the view must place a2 after a1, as in the
		// source, giving a1, a2.
		source.add(2, "a2");

		assertEquals(List.of("a1", "a2"), view(model));
	}

	@Test
	public void wholeListChangeInFilteredViewShowsNewlyAcceptedElement() {
		DefaultListModel source = source("x");
		FilteredSortedListModel model = new FilteredSortedListModel(source);
		model.setFilter(STARTS_WITH_A);

		// Replacing x by a1 changes an element in place rather than adding one; the filter now
		// accepts it, so the view must grow from empty to one element.
		source.set(0, "a1");

		assertEquals(List.of("a1"), view(model));
	}

	/** An element that is not Comparable and tells of changes to its flag. */
	public static class Item implements PropertyChangeSource {
		private final PropertyChangeSupport support = new PropertyChangeSupport(this);
		private final String name;
		private boolean shown;

		Item(String name, boolean shown) {
			this.name = name;
			this.shown = shown;
		}

		void setShown(boolean shown) {
			boolean old = this.shown;
			this.shown = shown;
			// PropertyChangeSupport sends no event when the old and new values are equal, so
			// listeners only hear about a real change of the flag.
			support.firePropertyChange("shown", old, shown);
		}

		public String toString() {
			return name;
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			support.addPropertyChangeListener(listener);
		}

		public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
			support.addPropertyChangeListener(name, listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			support.removePropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
			support.removePropertyChangeListener(name, listener);
		}
	}

	@Test
	public void elementNewlyAcceptedByFilterIsShownInSourceOrder() {
		Item first = new Item("first", false);
		Item second = new Item("second", true);
		FilteredSortedListModel model = new FilteredSortedListModel(source(first, second));
		model.setFilter(new Filter<Object>() {
			public boolean accepts(Object o) {
				// The answer depends on mutable state, so the filter's verdict on an element can
				// change while the source list itself does not change.
				return ((Item) o).shown;
			}
		});

		// Only the Item's "shown" event signals this change; the view must then show first ahead
		// of second, following source order, because Item is not Comparable and gives no sort
		// order of its own.
		first.setShown(true);

		assertEquals(List.of(first, second), view(model));
	}
}
