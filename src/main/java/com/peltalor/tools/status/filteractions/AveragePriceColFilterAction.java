/*
 * Column filter on average price that offers no menu entries and works only through the shared
 * StatusFilter held by the table's FilteredSortedListModel. applyFilter copies a chosen order's
 * average price into that filter, configure sets it back to null, and accepts2 reports the column
 * as filtered while a price is set. Each change ends by passing the same filter object back to
 * setFilter on the list model.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class AveragePriceColFilterAction extends AbstractStatusColActionFilterFactory {

    @Override
    public BasicAction[] getActions(TableModel model) {
        // An empty array, so this column shows no selectable filter values.
        return new BasicAction[0];
    }


    @Override
    protected void configure(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return;
        }

        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (filter instanceof StatusFilter) {
            StatusFilter statusFilter = (StatusFilter) filter;
            statusFilter.setAveragePrice((Double) null);
            // The mutated filter is handed back to the list model so the change reaches it.
            sortedDefaultOrderTableModelListModel.setFilter(filter);
        }
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return false;
        }
        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (!(filter instanceof StatusFilter)) {
            return false;
        }

        // A null price means nothing is selected, so the column counts as unfiltered.
        return ((StatusFilter) filter).getAveragePrice() != null;

    }

    @Override
    public void applyFilter(TableModel tableModel, Order order){
        StatusFilter filter = getStatusFilter(tableModel);
        if (filter == null) {
            return;
        }
        ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
        if (!(listModel instanceof FilteredSortedListModel)) {
            return;
        }
        FilteredSortedListModel model = (FilteredSortedListModel) listModel;


        filter.setAveragePrice(order.getDetails().getAveragePrice(true));
        model.setFilter(filter);
    }

}
