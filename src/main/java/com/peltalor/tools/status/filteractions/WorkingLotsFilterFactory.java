/*
 * A working-lots column filter backed by the shared StatusFilter. applyFilter copies a chosen
 * order's working lots into the filter, accepts2 reports whether that value is set, and configure
 * clears it. Each change reinstalls the same filter on the list model so it takes up the new
 * value.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class WorkingLotsFilterFactory extends
        AbstractStatusColActionFilterFactory {

    @Override
    public BasicAction[] getActions(TableModel model) {
        return new BasicAction[0];
    }

    @Override
    protected void configure(FilteredSortedListModel sortedModel) {
        if (sortedModel == null) {
            return;
        }

        Filter f = sortedModel.getFilter();

        if (f instanceof StatusFilter) {
            StatusFilter sf = (StatusFilter) f;
            // Null clears the criterion; the cast picks the Integer overload.
            sf.setWorkingLots((Integer) null);
            sortedModel.setFilter(f);
        }
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel sortedModel) {
        boolean accepts = false;

        if (sortedModel == null) {
            return accepts;
        }

        Filter f = sortedModel.getFilter();

        if (f instanceof StatusFilter) {
            StatusFilter sf = (StatusFilter) f;
            // Active exactly when a working-lots value is present.
            accepts = sf.getWorkingLots() != null;
        }

        return accepts;
    }

    @Override
    public void applyFilter(TableModel tableModel, Order o) {
        StatusFilter f = getStatusFilter(tableModel);
        if (f == null) {
            return;
        }

        // The cast requires the table model to be a DefaultOrderTableModel.
        DefaultOrderTableModel dotm = (DefaultOrderTableModel) tableModel;
        ListModel listModel = dotm.getListModel();
        if (!(listModel instanceof FilteredSortedListModel)) {
            return;
        }

        FilteredSortedListModel sortedModel = (FilteredSortedListModel) listModel;

        // Replaces any earlier value; an order with 3 working lots stores Integer 3.
        f.setWorkingLots(Integer.valueOf(o.getDetails().getWorkingLots()));
        sortedModel.setFilter(f);
    }
}
