/*
 * Stand-in for the MyJTable library's table (org.myjtable.core.MyJTable), which no registry serves:
 * a JTable of text cells with a fixed number of rows, per-column editors, renderers and editability,
 * written from the calls of the PRISM scenario tester.
 */
package org.myjtable.core;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MyJTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final Set<Integer> readOnlyColumns = new HashSet<Integer>();

	private final boolean editable;

	public MyJTable(int rows, String[] columnNames, boolean editable) {
		super(new DefaultTableModel(columnNames, rows));
		this.editable = editable;
		getTableHeader().setReorderingAllowed(false);
	}

	public MyJTable(int rows, int cols) {
		super(new DefaultTableModel(rows, cols));
		this.editable = true;
		setTableHeader(null);
	}

	@Override
	public String getValueAt(int row, int col) {
		Object value = super.getValueAt(row, col);
		return value == null ? null : value.toString();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return !readOnlyColumns.contains(convertColumnIndexToModel(col));
	}

	public boolean isEditable() {
		return editable;
	}

	public void setColumnEditorForColumn(int col, TableCellEditor editor) {
		getColumnModel().getColumn(col).setCellEditor(editor);
	}

	public void setColumnRendererForColumn(int col, TableCellRenderer renderer) {
		getColumnModel().getColumn(col).setCellRenderer(renderer);
	}

	public TableCellRenderer getColumnRendererForColumn(int col) {
		return getColumnModel().getColumn(col).getCellRenderer();
	}

	public void setEditableColumn(int col, boolean editableColumn) {
		if (editableColumn) {
			readOnlyColumns.remove(col);
		} else {
			readOnlyColumns.add(col);
		}
	}

	public void setColumnWidth(int col, int width) {
		getColumnModel().getColumn(col).setPreferredWidth(width);
	}

	public void addTableModelListener(TableModelListener listener) {
		getModel().addTableModelListener(listener);
	}
}
