/*
 * An order-id column filter backed by the shared StatusFilter, with no actions and an applyFilter
 * that does nothing. It therefore never sets an order id: accepts2 reports whether one is present
 * and configure clears it, reinstalling the filter so the list model updates.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import javax.swing.table.TableModel;

public class TextFilterFactory extends AbstractStatusColActionFilterFactory {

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
            // Null removes the order-id criterion.
            sf.setOrderId(null);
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
            // Active exactly when an order id is present on the filter.
            accepts = sf.getOrderId() != null;
        }

        return accepts;
    }

    /**
     * this one doesnt do anything so leave it
     */
    @Override
    public void applyFilter(TableModel model, Order o) {
    }
}
