package com.peltalor.generalgui.ui.synthtemplates;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table of the legs of the template selected in a template manager window; the model gives the
 * editor and the starting width of each column.
 */
public class LegTable extends JTable {
    private static final long serialVersionUID = -1;

    public LegTable(AbstractLegTableModel model) {
        super(model);
        // Columns are still in model order here, so view index and model index agree.
        for (int col = 0; col < getColumnModel().getColumnCount(); col++) {
            TableColumn column = getColumnModel().getColumn(col);
            TableCellEditor editor = model.getColumnEditor(col);
            // A null editor leaves the column on JTable's default editor for its column class.
            if (editor != null) {
                column.setCellEditor(editor);
            }
            int width = model.getPreferredWidth(col);
            // Zero or a negative width keeps the width JTable already chose for the column.
            if (width > 0) {
                column.setPreferredWidth(width);
            }
        }
    }
}
