/*
 * A filled-lots column filter that keeps its criterion in the shared StatusFilter of the table's
 * list model and offers no actions of its own. applyFilter copies a chosen order's filled lots
 * into the filter, accepts2 reports whether that value is set, and configure clears it. Each
 * change reinstalls the same filter through setFilter so the model sees the new value.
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

public class FilledLotsFilterFactory extends AbstractStatusColActionFilterFactory {

    @Override
    public BasicAction[] getActions(TableModel model) {
        // An empty array: the criterion is set only through applyFilter.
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
            // Null clears the criterion; the cast picks the Integer overload of the setter.
            sf.setFilledLots((Integer) null);
            // The same mutated filter is set again so the list model takes up the change.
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
            // The criterion counts as active exactly when a filled-lots value is present.
            accepts = sf.getFilledLots() != null;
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

        // Replaces any earlier value; an order with 5 filled lots stores Integer 5.
        f.setFilledLots(Integer.valueOf(o.getDetails().getFilledLots()));
        sortedModel.setFilter(f);
    }
}
