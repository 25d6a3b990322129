/*
 * Bulk order filter on the contract column that holds a set of markets; an order passes when its
 * contract equals one market's short display name.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.Market;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class ContractBulkOrderFilter extends BulkOrderFilterBase implements BulkOrderFilterI<Market>{
    /**
     * A hash set, so duplicate markets collapse into one entry.
     */
    private Set<Market> contracts = new HashSet<Market>();
    
    @Override
    public Class<?> getFilterClass() {
        return Market.class;
    }

    @Override
    public void add(Market filter) {
        contracts.add(filter);
    }

    @Override
    public void remove(Market filter) {
        contracts.remove(filter);
    }

    @Override
    public void clear() {
        contracts.clear();
    }

    @Override
    public boolean contains(Market filter) {
        return contracts.contains(filter);
    }
    
    @Override
    public boolean isEmpty() {
        return contracts.isEmpty();
    }
    
    @Override
    public boolean matches(BulkOrder bulkOrder) {
        // An empty set, or an order with no contract, lets the order through. Otherwise the loop
        // stops at the first market whose getShortDisplayName equals the order's contract, and an
        // order that names none of them fails.
        if (bulkOrder.getContract() != null && contracts.size() > 0) {
            boolean match = false;
            for (Market contract : contracts) {
               if (bulkOrder.getContract().equals(contract.getShortDisplayName())) {
                   match = true;
                   break;
               }
            }
            return match;
        }
        return true;

    }
}
