/*
 * Checks that turning sorting back on reorders a FilteredSortedListModel that was built over the
 * model while it was unsorted.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SortedListModelTest {

	@Test
	public void switchingSortingBackOnUpdatesAttachedView() {
		SortedListModel model = new SortedListModel();
		model.setSorted(false);
		model.add("b");
		model.add("a");
		FilteredSortedListModel view = new FilteredSortedListModel(model);

		// The view must now turn the insertion order b, a into a, b.
		model.setSorted(true);

		assertEquals("a", view.getElementAt(0));
		assertEquals("b", view.getElementAt(1));
	}
}
