package com.peltalor.tools.ticket.brokerintervention;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.table.FilteredSortedTableModel;

/**
 * Colors lots cells that are empty or not positive red on light gray
 */
public class MissingLotsColorizer implements CellColorProvider {

    public Color[] getColors(JTable table, Object value, int row, int column, boolean selected, boolean focused) {
        Color[] c = new Color[] {null, null};
        BrokerInterventionTableModel model = null;
        TableModel m = table.getModel();
        // Only a table whose model is a FilteredSortedTableModel wrapping this table model is
        // colored; any other model keeps the default colors.
        if (m instanceof FilteredSortedTableModel) {
            model = (BrokerInterventionTableModel) ((FilteredSortedTableModel) m).getModel();
        }
        // The row and column are converted to the model's, as the grid may sort rows and the user
        // may reorder view columns.
        if (model != null && model.isLotsMissing(((FilteredSortedTableModel) m).mappedRowToRealRow(row), table.convertColumnIndexToModel(column))) {
            c[1] = Color.LIGHT_GRAY;
            c[0] = Color.RED;
        }
        return c;
    }

}
