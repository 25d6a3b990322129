/*
 * A price column filter backed by the shared StatusFilter. applyFilter stores a chosen order's
 * price as a Double, together with a value read from the order's tradable, accepts2 reports
 * whether a price is set, and configure clears the price. Each change reinstalls the filter so the
 * list model sees it.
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

public class PriceFilterFactory extends AbstractStatusColActionFilterFactory {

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
            // Only the price is cleared; the value passed to setTradableId in applyFilter stays on
            // the filter.
            sf.setPrice(null);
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
            // Active state depends on the price alone.
            accepts = sf.getPrice() != null;
        }

        return accepts;
    }

    @Override
    public void applyFilter(TableModel tm, Order o) {

        StatusFilter f = getStatusFilter(tm);
        if (f == null) {
            return;
        }

        // The cast requires the table model to be a DefaultOrderTableModel.
        DefaultOrderTableModel tableModel = (DefaultOrderTableModel) tm;
        ListModel listModel = tableModel.getListModel();
        if (!(listModel instanceof FilteredSortedListModel)) {
            return;
        }

        FilteredSortedListModel sortedModel = (FilteredSortedListModel) listModel;

        // The price object from getDetails is unwrapped with getValue and boxed as a Double.
        f.setPrice(Double.valueOf(o.getDetails().getPrice(32768)
                .getValue()));
        f.setTradableId(Integer.valueOf(o.getTradable().getPriceDecimals()));

        // Reinstalling the filter makes the list model apply both new values.
        sortedModel.setFilter(f);
    }
}
