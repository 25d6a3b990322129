/*
 * Bulk order filter on side that holds at most one Side; null means no limit, so both buys and
 * sells pass.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Side;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

public class BuySellBulkOrderFilter
    extends BulkOrderFilterBase
    implements BulkOrderFilterI<Side> {


    private Side buySell;

    @Override
    public Class<?> getFilterClass() {
        return Side.class;
    }

    @Override
    public void add(Side buySell) {
        // Replaces the held side rather than adding to it; adding null empties the filter.
        this.buySell = buySell;
    }

    @Override
    public void remove(Side buySell) {
        // Clears whatever side is held, even when the argument is a different side.
        clear();
    }

    @Override
    public void clear() {
        buySell = null;
    }

    @Override
    public boolean contains(Side buySell) {
        // Compares by identity; contains(null) is true while no side is held.
        return this.buySell == buySell;
    }

    @Override
    public boolean isEmpty() {
        return buySell == null;
    }
    
    @Override
    public boolean matches(BulkOrder bulkOrder) {
        if (buySell != null) {
            // The order's buy/sell text is parsed by BulkOrderUtils and must equal the held side.
            Side b = BulkOrderUtils.parseBuySell(bulkOrder.getBuySell());
            if (!buySell.equals(b)) {
                return false;
            }
        }
        return true;
    }

}
