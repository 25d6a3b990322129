package com.peltalor.tools.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.peltalor.api.FillType;
import com.peltalor.api.Side;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.api.prismtest.TestFill;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The position tool's fills grid on the demo session, sorted by a column: a retained fill's row is greyed wherever the
 * sort puts it, and the other fill's row is not.
 */
public class bTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("positionFillColours");

	@Test(timeout = 60000)
	public void sortedRowsTakeTheStatusColoursOfTheirOwnFill() throws Exception {
		DemoSessionSupport.loggedInSession(); // the grid reads the session's trading settings
		final Color[] background = new Color[2];
		final Object[] bought = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			DefaultListModel fills = new DefaultListModel();
			fills.addElement(new TestFill(null, Side.BUY, FillType.RETAINED, 2, null, null, null));
			fills.addElement(new TestFill(null, Side.BUY, FillType.NORMAL, 1, null, null, null));
			PositionFillsGrid grid = new PositionFillsGrid(new FillTableModel(fills));
			grid.setColumnSort(FillTableModel.FILL_BOUGHT_LOTS_COLUMN, false); // the normal fill of 1 lot now shows first
			JTable table = DemoSessionSupport.find(grid, JTable.class,
					t -> t.convertColumnIndexToView(FillTableModel.FILL_BOUGHT_LOTS_COLUMN) >= 0);
			int column = table.convertColumnIndexToView(FillTableModel.FILL_BOUGHT_LOTS_COLUMN);
			b colours = new b();
			for (int row = 0; row < 2; row++) {
				bought[row] = table.getValueAt(row, column);
				background[row] = colours.getColors(table, bought[row], row, column, false, false)[1];
			}
		});
		assertEquals(1, bought[0]);
		assertNotEquals("the normal fill's row is greyed", Color.LIGHT_GRAY, background[0]);
		assertEquals(2, bought[1]);
		assertEquals("the retained fill's row", Color.LIGHT_GRAY, background[1]);
	}
}
