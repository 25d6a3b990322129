/*
 * Picks foreground and background colors for each bulk order grid cell, row by row. Selected rows
 * use the table's selection colors, and rows whose BulkOrder passes validation use the configured
 * buy or sell colors. All other rows are red with white text. The order is found by mapping the
 * view row through the FilteredSortedTableModel back to the BulkOrderTableModel.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.Side;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class BulkOrderRowColorizer extends CompoundRowLocator {

	/**
	 * Shared by every call and every grid: getColors fills and returns this same array, with index
	 * 0 as foreground and index 1 as background. A caller must use the array before the next call
	 * overwrites it.
	 */
	private static final Color[] colors = new Color[2];

	/**
	 * Read once when the class loads, so a later change to these display settings is not picked up
	 * by this class.
	 */
	protected static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(62);

	protected static final Color BUY_FG = GUISettings.getDisplaySettings().getColor(63);

	protected static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(64);

	protected static final Color SELL_FG = GUISettings.getDisplaySettings().getColor(65);
	
	private static final Color INVALID_BACKGROUND_COLOR = Color.RED;
	
	private static final Color INVALID_FOREGROUND_COLOR = Color.WHITE;

	@Override
	public Color[] getColors(JTable table, Object value, int row, int col, boolean isSelected, boolean hasFocus) {
		BulkOrder bulkOrder = getBulkOrderAt(table, row);

		// Selection wins over validity, so a selected invalid row does not show red and its order
		// is not validated.
		if (isSelected) {
			colors[1] = table.getSelectionBackground();
			colors[0] = table.getSelectionForeground();
		} else if (isValidOrder(bulkOrder)) {
			Side buySellSide = BulkOrderUtils.parseBuySell(bulkOrder.getBuySell());
			if (buySellSide == Side.BUY) {
				colors[1] = BUY_BG;
				colors[0] = BUY_FG;
			} else {
				colors[1] = SELL_BG;
				colors[0] = SELL_FG;
			}
		} else {
			colors[1] = INVALID_BACKGROUND_COLOR;
			colors[0] = INVALID_FOREGROUND_COLOR;
		}

		return colors;
	}

	private BulkOrder getBulkOrderAt(JTable table, int row) {
		BulkOrder bulkOrder = null;
		TableModel tableModel = table.getModel();

		// Only a FilteredSortedTableModel is handled; with any other model the order stays null
		// and the row is colored as invalid.
		if (tableModel instanceof FilteredSortedTableModel) {
			FilteredSortedTableModel filteredSortedTableModel = (FilteredSortedTableModel) tableModel;
			TableModel model = filteredSortedTableModel.getModel();
			// After sorting or filtering, the view row can differ from the model row, and skipping
			// this mapping would color the row by another order's data.
			row = filteredSortedTableModel.mappedRowToRealRow(row);
			bulkOrder = ((BulkOrderTableModel) model).getBulkOrder(row);
		}
		return bulkOrder;
	}

	private boolean isValidOrder(BulkOrder bulkOrder) {
		if (bulkOrder == null) {
			return false;
		}
		return BulkOrderValidator.validateAll(bulkOrder, false);
	}
}
