package com.peltalor.swingext.tree;

import com.peltalor.swingext.grid.StyledCellRenderer;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class BaseTreeCellRenderer extends StyledCellRenderer {

    /**
     * Returns the compound row entry for the given view row, or null if the
     * table is not backed by a compound model.
     */
    protected AbstractCompoundObjectTableModel.TableRowEntry getRowEntry(JTable table, int row) {
        TableModel model = table.getModel();
        AbstractCompoundObjectTableModel.TableRowEntry result;
        // A sorted or filtered view row is mapped to the row of the wrapped model before the entry
        // is looked up, so it matches the compound model's own order.
        if ( model instanceof FilteredSortedTableModel ) {
            FilteredSortedTableModel fstm =(FilteredSortedTableModel)model;
            model = fstm.getModel();
            row = fstm.mappedRowToRealRow( row );
        }
        if ( model instanceof AbstractCompoundObjectTableModel ) {
            result = ((AbstractCompoundObjectTableModel)model).getEntry( row );
        } else {
            result = null;
        }
        return result;
    }

}
