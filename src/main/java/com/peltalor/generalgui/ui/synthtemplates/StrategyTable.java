package com.peltalor.generalgui.ui.synthtemplates;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table of the strategy templates of a template manager window; the model gives the renderer and
 * editor of each column.
 */
public class StrategyTable extends JTable {
    private static final long serialVersionUID = -1;

    public StrategyTable(AbstractStrategyTableModel model) {
        super(model);
        // With single selection, getSelectedRow and getMinSelectionIndex in the window name the
        // same row, or both are -1.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns are still in model order here, so view index and model index agree.
        for (int col = 0; col < getColumnModel().getColumnCount(); col++) {
            TableColumn column = getColumnModel().getColumn(col);
            // A null renderer or editor leaves the column on JTable's default for its column
            // class.
            TableCellRenderer renderer = model.getColumnRenderer(col, this);
            if (renderer != null) {
                column.setCellRenderer(renderer);
            }
            TableCellEditor editor = model.getColumnEditor(col);
            if (editor != null) {
                column.setCellEditor(editor);
            }
        }
    }
}
