package com.peltalor.generalgui.ui.synthtemplates;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Model of the table showing the legs of the template selected in a template manager window.
 */
public abstract class AbstractLegTableModel extends AbstractTableModel {

    /**
     * @param row a row of the table
     * @return true if the leg at the row can be edited and removed
     */
    public abstract boolean isRowEnabled(int row);

    /**
     * @param col a column of the table
     * @return the width the column starts with, 0 or less for the default width
     */
    public abstract int getPreferredWidth(int col);

    /**
     * @param col a column of the table
     * @return the editor of the column, or <code>null</code> for the default editor
     */
    public abstract TableCellEditor getColumnEditor(int col);

    /**
     * Notifies every listener of the model, such as the table, that all rows may have changed.
     */
    protected void fireDataChanged() {
        fireTableDataChanged();
    }

    /**
     * Both row indices are inclusive, so deleting only row 3 is fireRowsDeleted(3, 3).
     */
    protected void fireRowsDeleted(int firstRow, int lastRow) {
        fireTableRowsDeleted(firstRow, lastRow);
    }

    protected void fireCellUpdated(int row, int column) {
        fireTableCellUpdated(row, column);
    }
}
