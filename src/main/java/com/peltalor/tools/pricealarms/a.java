package com.peltalor.tools.pricealarms;

import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.pricealarms.model.PriceAlarmRow;
import com.peltalor.tools.pricealarms.model.PriceAlarmTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Row colorizer that colour codes cells to emphasise breached alarms.
 * <p>
 * The price alarm grid definition looks this class up by its name, so the name must not change.
 * <p>
 * Upper limit breeched, cell is red.
 * <p>
 * Lower limit breeched, cell is blue.
 */
public class a implements CellColorProvider {

	/**
	 * Colours cells by alarm state. It returns a foreground, background pair, and DEFAULT is black
	 * on white.
	 */
	public static final String COPYRIGHT = "Copyright (c) Northbridge Software 2000-2005";

	private static final Color[] DEFAULT = { Color.BLACK, Color.WHITE };

	@Override
	public Color[] getColors(JTable table, Object value, int rowIndex, int columnIndex, boolean isSelected, boolean hasFocus) {

		// The grid model is assumed to be a filtered, sorted wrapper around the alarm model.
		PriceAlarmTableModel model = (PriceAlarmTableModel) ((FilteredSortedTableModel) table.getModel()).getModel();
		// rowIndex is a view row, so it is mapped through the sorted wrapper to the inner model's
		// row, as the column index is converted below.
		PriceAlarmRow row = model.getRow(((FilteredSortedTableModel) table.getModel()).mappedRowToRealRow(rowIndex));

		// Columns can be moved by the user, so the view index is converted to the model index
		// before it is compared with the fixed column numbers.
		int convertedColumnIndex = table.convertColumnIndexToModel(columnIndex);

		// upper alarm: price, upper price and upper set columns
		if (row.getAlarmType() == 1 && row.isTriggered()
		        && (convertedColumnIndex == 2 || convertedColumnIndex == 4 || convertedColumnIndex == 5)) {

			return new Color[] { PriceAlarmTool.HIGH_FG_COLOR.getColor(), PriceAlarmTool.HIGH_BG_COLOR.getColor() };

		// lower alarm: price, lower price and lower set columns
		} else if (row.getAlarmType() == 2 && row.isTriggered()
		        && (convertedColumnIndex == 2 || convertedColumnIndex == 6 || convertedColumnIndex == 7)) {

			return new Color[] { PriceAlarmTool.LOW_FG_COLOR.getColor(), PriceAlarmTool.LOW_BG_COLOR.getColor() };

		// volume alarm: volume column
		} else if (row.getAlarmSide() == 3 && row.isTriggered() && convertedColumnIndex == 8) {

			return new Color[] { PriceAlarmTool.VOLUME_FG_COLOR.getColor(), PriceAlarmTool.VOLUME_BG_COLOR.getColor() };

		} else {

			return DEFAULT;

		}

	}

}
