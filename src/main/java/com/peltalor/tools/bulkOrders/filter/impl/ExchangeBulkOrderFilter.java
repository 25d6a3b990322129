/*
 * Bulk order filter on the exchange column that holds a set of exchanges; an order passes when its
 * exchange string equals one exchange's short display name.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class ExchangeBulkOrderFilter extends BulkOrderFilterBase implements BulkOrderFilterI<Exchange>{
    /**
     * A hash set, so adding the same exchange twice keeps one entry.
     */
    private Set<Exchange> exchanges = new HashSet<Exchange>();
    
    @Override
    public void add(Exchange filter) {
        exchanges.add(filter);
    }

    @Override
    public void remove(Exchange filter) {
        exchanges.remove(filter);
    }

    @Override
    public void clear() {
        exchanges.clear();
    }

    @Override
    public boolean contains(Exchange filter) {
        return exchanges.contains(filter);
    }
    
    @Override
    public boolean isEmpty() {
        return exchanges.isEmpty();
    }

    @Override
    public Class<?> getFilterClass() {
        return Exchange.class;
    }
    
    @Override
    public boolean matches(BulkOrder bulkOrder) {
        // An empty set, or an order with no exchange, passes. Otherwise, with two exchanges held
        // for example, the order passes if either one's getShortDisplayName equals its exchange
        // and fails if neither does.
        if (bulkOrder.getExchange() != null && exchanges.size() > 0) {
            boolean match = false;
            for (Exchange exchange : exchanges) {
               if (bulkOrder.getExchange().equals(exchange.getShortDisplayName())) {
                   match = true;
                   break;
               }
            }
            return match;
        }
        return true;

    }
}
