/*
 * Adapts a bulk order test to the table row filter: a subclass decides on a BulkOrder, and accept
 * first fetches that row's order through BulkOrderUtils.
 */
package com.peltalor.tools.bulkOrders.filter;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.RowFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

import javax.swing.table.TableModel;

public abstract class BulkOrderFilterBase implements RowFilter {
    public abstract boolean matches(BulkOrder bulkOrder);
    
    @Override
    public boolean accept(TableModel model, int row) {
        return matches(BulkOrderUtils.getBulkOrderAt(model, row));
    }
}
