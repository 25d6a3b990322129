package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/**
 * Table model that can mark cells as editable or highlighted, rows as selectable, and label rows.
 */
public interface GridTableModel extends TableModel {

	/**
	 * Per-cell editability and highlighting, per-row selectability, and labels for each row.
	 */
	boolean isEditableCell(int row, int column);

	boolean isCellHighlighted(int row, int column);

	boolean isRowSelectable(int r);

	String getRowLabel(int row);
	
	void setRowLabel(int row, String label);
}
