/*
 * Drives the model's column add and remove calls. It flushes the event queue after each batch,
 * then checks the column count, the selected column and the cell values.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The bar chart's model of the PRISM order manager: columns added and removed as the chart
 * demo does, with the selection following its column.
 */
public class ChartTableModelTest {

	/**
	 * Returns only once every task already queued on the event thread has run.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void selectionFollowsItsColumnWhenOthersAreRemoved() throws Exception {
		ChartTableModel model = new ChartTableModel();
		model.addColumn("col:0", Integer.valueOf(100));
		model.addColumn("col:1", Integer.valueOf(100));
		model.addColumn("col:2", Integer.valueOf(200));
		flush();
		model.setSelectedColumn(2);

		model.removeColumnAt(0);
		flush();
		assertEquals(2, model.getColumnCount());
		assertEquals(1, model.getSelectedColumn());
		// Row 1 holds column names and row 0 holds values. Removing col:0 shifts col:2 from index
		// 2 to 1, and the selection moves with it.
		assertEquals("col:2", model.getValueAt(1, 1));
		assertEquals(Integer.valueOf(200), model.getValueAt(0, 1));

		model.removeColumnNamed("col:2");
		flush();
		assertEquals(-1, model.getSelectedColumn());
		assertEquals(1, model.getColumnCount());
	}

	@Test
	public void valueSetAfterAQueuedRemovalReachesItsColumn() throws Exception {
		ChartTableModel model = new ChartTableModel();
		model.addColumn("col:0", Integer.valueOf(100));
		model.addColumn("col:1", Integer.valueOf(200));
		flush();
		SwingUtilities.invokeAndWait(() -> { // both queued before either runs
			model.removeColumnAt(0);
			// Column 1 is col:1 when this is queued. After the removal col:1 sits at index 0, so
			// 300 is read back there.
			model.setValueAt(Integer.valueOf(300), 0, 1);
		});
		flush();
		assertEquals(Integer.valueOf(300), model.getValueAt(0, 0));
	}
}
