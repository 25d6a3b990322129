/*
 * Bulk order filter on the maturity column that holds a set of tradables; an order passes when its
 * maturity string equals one tradable's getSymbol2.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class TradableBulkOrderFilter extends BulkOrderFilterBase implements BulkOrderFilterI<Tradable>{
    /**
     * A hash set, so adding a tradable twice keeps one entry.
     */
    private Set<Tradable> tradables = new HashSet<Tradable>();

    @Override
    public Class<?> getFilterClass() {
        return Tradable.class;
    }

    @Override
    public void add(Tradable filter) {
        tradables.add(filter);
    }

    @Override
    public void remove(Tradable filter) {
        tradables.remove(filter);
    }

    @Override
    public void clear() {
        tradables.clear();
    }

    @Override
    public boolean contains(Tradable filter) {
        return tradables.contains(filter);
    }
    
    @Override
    public boolean isEmpty() {
        return tradables.isEmpty();
    }
    
    @Override
    public boolean matches(BulkOrder bulkOrder) {
        // No tradables held, or an order with no maturity, lets the order through. Otherwise the
        // first tradable whose getSymbol2 equals the maturity accepts the order, and if none does
        // the order is rejected.
        if (bulkOrder.getMaturity() != null && tradables.size() > 0) {
            boolean match = false;
            for (Tradable tradable : tradables) {
               if (bulkOrder.getMaturity().equals(tradable.getSymbol2())) {
                   match = true;
                   break;
               }
            }
            return match;
        }
        return true;
    }

}
