/*
 * Stand-in for the MyJTable library's validator (org.myjtable.core.MyJTableValidator), which no registry
 * serves: finds empty rows, incomplete rows and cells whose text the column's renderer refuses.
 */
package org.myjtable.core;

import javax.swing.table.TableCellRenderer;

import org.myjtable.renderers.ValidatingCellRenderer;

public final class MyJTableValidator {

	/** The position of a cell. */
	public static final class TableCell {
		public final int row;
		public final int col;

		public TableCell(int row, int col) {
			this.row = row;
			this.col = col;
		}
	}

	private MyJTableValidator() {
	}

	public static boolean isEmptyRow(MyJTable table, int row) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (!isEmpty(table.getValueAt(row, col))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first row with some cells filled and others empty, or -1. A column whose renderer accepts a blank value,
	 * such as an enumeration that lists "", may stay empty.
	 */
	public static int getFirstIncompleteRow(MyJTable table) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (isEmptyRow(table, row)) {
				continue;
			}
			for (int col = 0; col < table.getColumnCount(); col++) {
				TableCellRenderer renderer = table.getColumnRendererForColumn(col);
				boolean blankAllowed = renderer instanceof ValidatingCellRenderer
						&& ((ValidatingCellRenderer) renderer).isValid("");
				if (isEmpty(table.getValueAt(row, col)) && !blankAllowed) {
					return row;
				}
			}
		}
		return -1;
	}

	/** The first filled cell whose column renderer refuses its text, or null. */
	public static TableCell getFirstInvalidTableCell(MyJTable table) {
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int col = 0; col < table.getColumnCount(); col++) {
				String value = table.getValueAt(row, col);
				TableCellRenderer renderer = table.getColumnRendererForColumn(col);
				if (!isEmpty(value) && renderer instanceof ValidatingCellRenderer
						&& !((ValidatingCellRenderer) renderer).isValid(value)) {
					return new TableCell(row, col);
				}
			}
		}
		return null;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
