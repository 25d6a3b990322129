/*
 * A lots column filter working on three fields of the shared StatusFilter: exact lots, minimum and
 * maximum. applyFilter sets only the exact value from a chosen order, configure returns all three
 * to their cleared state, and accepts2 reports true when any of them differs from it. Each change
 * reinstalls the filter on the list model.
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

public class LotsFilterFactory extends AbstractStatusColActionFilterFactory {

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
            // The cleared state is a null exact value with minimum and maximum of 0, matching the
            // test in accepts2.
            sf.setExactLots((Integer) null);
            sf.setMinLots(0);
            sf.setMaxLots(0);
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
            // Zero stands for "unset" on the bounds; exact null, minimum 0 and maximum 10 still
            // gives true.
            accepts = sf.getExactLots() != null || sf.getMinLots() != 0
                    || sf.getMaxLots() != 0;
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
        DefaultOrderTableModel model = (DefaultOrderTableModel) tableModel;
        ListModel listModel = model.getListModel();
        if (!(listModel instanceof FilteredSortedListModel)) {
            return;
        }

        FilteredSortedListModel sortedModel = (FilteredSortedListModel) listModel;

        // Only the exact value is written; minimum and maximum keep whatever they held before.
        f.setExactLots(Integer.valueOf(o.getDetails().getLots()));
        sortedModel.setFilter(f);
    }
}
