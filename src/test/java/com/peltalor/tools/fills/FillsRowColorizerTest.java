/*
 * Builds a fills grid over a sell of 2 lots and a buy of 1, sorts it ascending by lots so the view
 * rows no longer follow list order, and asks a FillsRowColorizer for each shown row's buy/sell
 * cell colours. The colorizer has to map the view row back to its own fill. In the returned array,
 * index 1 is checked against the background constants and index 0 against the foreground ones.
 */
package com.peltalor.tools.fills;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.FillType;
import com.peltalor.api.Side;
import com.peltalor.api.prismtest.TestFill;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.fills.model.FillsTableModel;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The fills grid sorted by a column: each row's buy/sell cell takes the colours of the fill shown
 * in that row.
 */
public class FillsRowColorizerTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("fillsRowColorizer");

	@Test(timeout = 60000)
	public void sortedRowsTakeTheColoursOfTheirOwnFill() throws Exception {
		// Filled on the event thread and read afterwards, so the assertions run outside
		// invokeAndWait.
		final Color[][] shown = new Color[2][];
		final Object[] side = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			DefaultListModel fills = new DefaultListModel();
			fills.addElement(new TestFill(null, Side.SELL, FillType.NORMAL, 2, null, null, null));
			fills.addElement(new TestFill(null, Side.BUY, FillType.NORMAL, 1, null, null, null));
			FillsGrid grid = new FillsGrid(new FillsTableModel(fills), fills);
			grid.setColumnSort(FillsTableModel.LOTS, false); // the buy of 1 lot now shows first
			// The grid may hold more than one table; the one whose view shows the BUY_SELL column
			// is taken.
			JTable table = DemoSessionSupport.find(grid, JTable.class,
					t -> t.convertColumnIndexToView(FillsTableModel.BUY_SELL) >= 0);
			int column = table.convertColumnIndexToView(FillsTableModel.BUY_SELL);
			FillsRowColorizer colorizer = new FillsRowColorizer();
			for (int row = 0; row < 2; row++) {
				side[row] = table.getValueAt(row, column);
				// Cloned so each row keeps its own copy of the returned array.
				shown[row] = colorizer.getColors(table, side[row], row, column, false, false).clone();
			}
		});
		// In list order the buy is second; after the sort it must be row 0 and take the buy
		// colours.
		assertEquals("Buy", side[0]);
		assertEquals(FillsRowColorizer.BUY_BG, shown[0][1]);
		assertEquals(FillsRowColorizer.BUY_FG, shown[0][0]);
		assertEquals("Sell", side[1]);
		assertEquals(FillsRowColorizer.SELL_BG, shown[1][1]);
		assertEquals(FillsRowColorizer.SELL_FG, shown[1][0]);
	}
}
