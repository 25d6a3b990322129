/*
 * Gives the inherited tradable-name rendering the tradable for a row: it unwraps a
 * FilteredSortedTableModel when present to reach the model beneath, then asks that model for the
 * tradable at the row index.
 */
package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;
import com.peltalor.swingext.table.FilteredSortedTableModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class f
    extends TradableNameRenderer
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005"; //NON-NLS

// =================================================================================================
    @Override
    protected Tradable getTradable(JTable table, int row)
    {
        TableModel model = table.getModel();
        if (model instanceof FilteredSortedTableModel)
        {
            model = ((FilteredSortedTableModel) model).getModel();
        }
        // The cast throws ClassCastException if the table's model, after unwrapping, is anything
        // other than a PositionTotalsTableModel.
        return ((PositionTotalsTableModel) model).getTradableAt(row);
    }
}
