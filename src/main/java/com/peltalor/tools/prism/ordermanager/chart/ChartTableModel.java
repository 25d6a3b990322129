/*
 * Holds chart data as two fixed rows over parallel lists: values in row 0 and names in row 1, with
 * one column per entry. Each mutation is queued to the event dispatch thread with invokeLater, so
 * changes apply in call order and readers on that thread see both lists at equal length. Structure
 * changes are fired after each add or remove. The selected column index, -1 for none, is shifted
 * down as earlier columns are removed.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

//-----------------------------------------------------------------------------------------------------------------------------------------------------
public class ChartTableModel extends AbstractTableModel {
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Corp 2000-2005";

	private static final long serialVersionUID = -1L;
	private final ArrayList<Object> values = new ArrayList<Object>();
	private final ArrayList<String> names = new ArrayList<String>();
	private int selectedColumn = -1;

	@Override
	public int getRowCount() {
		return 2;
	}

	@Override
	public int getColumnCount() {
		return values.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row == 0) {
			return values.get(col);
		} else if (row == 1) {
			return names.get(col);
		}
		// Only rows 0 and 1 exist.
		throw new IndexOutOfBoundsException("row greater than 2 [" + row + "]");
	}

	// Applied on the event dispatch thread
	@Override
	public void setValueAt(final Object object, final int row, final int col) {
		if (row != 0) {
			throw new IllegalArgumentException("you can only set the values on row zero row:" + row);
		}
		// The name is captured at call time so a queued update can follow its column if columns
		// shift first. For example, setting column 2 named "b" while column 0 is removed before
		// the update runs moves "b" to index 1, which indexOf finds. If the name is gone, the
		// update is dropped.
		final String name = col >= 0 && col < names.size() ? names.get(col) : null;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Names may repeat: the column keeps its index while its name still stands there.
				final int indx = name == null || col < names.size() && name.equals(names.get(col)) ? col : names.indexOf(name);
				if (indx < 0 || indx >= values.size()) {
					return;
				}
				values.set(indx, object);
				fireTableCellUpdated(row, indx);
			}
		});
	}

	// Applied on the event dispatch thread
	public void addColumn(final String name, final Object obj) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				values.add(obj);
				names.add(name);
				fireTableStructureChanged();
			}
		});
	}

	// Applied on the event dispatch thread
	public void removeColumnAt(final int col) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Keeps the selection pointing at the same column. For example, removing column 1
				// while column 3 is selected moves the selection to 2; removing the selected
				// column clears it.
				if (col == selectedColumn) {
					selectedColumn = -1;
				}
				if (col < selectedColumn) {
					--selectedColumn;
				}
				values.remove(col);
				names.remove(col);
				fireTableStructureChanged();
			}
		});
	}

	// Applied on the event dispatch thread
	public void removeColumnNamed(final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Only the first column with this name is removed.
				final int indx = names.indexOf(name);
				if (indx == -1) {
					return;
				}
				if (indx == selectedColumn) {
					selectedColumn = -1;
				}
				if (indx < selectedColumn) {
					--selectedColumn;
				}
				values.remove(indx);
				names.remove(indx);
				fireTableStructureChanged();
			}
		});
	}

	public int getColumnIndex(String name) {
		return names.indexOf(name);
	}

	/**
	 * Unlike the column changes, this runs immediately on the calling thread. Both the old and the
	 * new column are refreshed so both bars repaint with their new selected state.
	 */
	public void setSelectedColumn(int col) {
		if (selectedColumn == col) {
			return;
		}
		final int prevSelection = selectedColumn;
		selectedColumn = col;

		/* Currently Selected index cell needs refreshing (to de-select) */
		if (prevSelection != -1) {
			fireTableCellUpdated(0, prevSelection);
		}
		/* Select New Column */
		if (col != -1) {
			fireTableCellUpdated(0, col);
		}
	}

	public int getSelectedColumn() {
		return selectedColumn;
	}
}
