/*
 * Tests TableColumnModelMemento both through its demonstration window and directly on a JTable.
 * The window test finds the frame by title, reorders and resizes the upper table, and clicks the
 * Memento button on the event thread. It then compares the two tables' column order and widths in
 * a later event-thread task. The direct test captures a reordered table, reorders it again,
 * restores it and checks the captured order.
 */
package com.peltalor.swingext.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The demonstration window: the Memento button copies the column order and widths of the upper
 * table onto the lower one. Needs a display (CI runs under xvfb).
 */
public class TableColumnModelMementoTest {

	@Test
	public void mementoButtonCopiesColumnOrderAndWidths() throws Exception {
		// Without a display the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TableColumnModelMemento.main(new String[0]);
		final List<JTable> tables = new ArrayList<JTable>();
		final JButton[] button = new JButton[1];
		final Frame[] frame = new Frame[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if ("test table...".equals(f.getTitle()))
					frame[0] = f;
			collect(frame[0], tables, button);
			JTable upper = tables.get(0);
			// Moving view column 0 to view 2 turns A B C D into B C A D.
			upper.moveColumn(0, 2);
			// The width is set on the column now at view 0, which is B. doLayout applies it before
			// the button copies the columns.
			upper.getColumnModel().getColumn(0).setPreferredWidth(150);
			upper.doLayout();
			button[0].doClick();
		});
		try {
			// A second event-thread task runs after the work the click queued, so the lower table
			// is compared once it has been updated.
			SwingUtilities.invokeAndWait(() -> {
				JTable upper = tables.get(0), lower = tables.get(1);
				for (int v = 0; v < upper.getColumnCount(); v++) {
					assertEquals(upper.getColumnModel().getColumn(v).getModelIndex(),
							lower.getColumnModel().getColumn(v).getModelIndex());
					assertEquals(upper.getColumnModel().getColumn(v).getWidth(),
							lower.getColumnModel().getColumn(v).getWidth());
				}
				// B C A D
				assertEquals(1, lower.getColumnModel().getColumn(0).getModelIndex());
				assertEquals(0, lower.getColumnModel().getColumn(2).getModelIndex());
			});
		} finally {
			// The frame is disposed even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	@Test
	public void restoreIntoReorderedTableGivesCapturedOrder() {
		JTable table = new JTable(1, 4);
		// A B C D becomes B C A D, which is the order captured. Then moveColumn(3, 0) gives A B C
		// D again, and restore must bring back B C A D.
		table.moveColumn(0, 2);
		TableColumnModelMemento memento = TableColumnModelMemento.capture(table);
		table.moveColumn(3, 0);
		TableColumnModelMemento.restore(table, memento);
		for (int v = 0; v < 4; v++)
			assertEquals(memento.columns[v], table.getColumnModel().getColumn(v).getModelIndex());
	}

	private static void collect(Container c, List<JTable> tables, JButton[] button) {
		for (Component child : c.getComponents()) {
			// The search is depth first in component order, so the first table found is the one
			// used as the upper table. If there are several buttons, the last one found is kept.
			if (child instanceof JTable)
				tables.add((JTable) child);
			else if (child instanceof JButton)
				button[0] = (JButton) child;
			if (child instanceof Container)
				collect((Container) child, tables, button);
		}
	}
}
