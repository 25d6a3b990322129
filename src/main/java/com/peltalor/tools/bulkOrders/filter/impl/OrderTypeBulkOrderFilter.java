/*
 * Bulk order filter on order type that holds a set of allowed type strings and compares them by
 * exact string equality.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class OrderTypeBulkOrderFilter extends BulkOrderFilterBase implements BulkOrderFilterI<String>{
    /**
     * Strings compare with equals, so case and spacing must match the text the orders carry.
     */
    private Set<String> orderTypes = new HashSet<String>();
    
    @Override
    public void add(String filter) {
        orderTypes.add(filter);
    }

    @Override
    public void remove(String filter) {
        orderTypes.remove(filter);
    }

    @Override
    public void clear() {
        orderTypes.clear();
    }

    @Override
    public boolean contains(String filter) {
        return orderTypes.contains(filter);
    }
    
    @Override
    public boolean isEmpty() {
        return orderTypes.isEmpty();
    }

    @Override
    public Class<?> getFilterClass() {
        return String.class;
    }

    @Override
    public boolean matches(BulkOrder bulkOrder) {
        // An order with no type passes, and so does any order while the set is empty; otherwise
        // the type must be in the set, so a type that differs only in case fails.
        if (bulkOrder.getOrderType() != null && orderTypes.size() > 0) {
            return orderTypes.contains(bulkOrder.getOrderType());
        }
        return true;
    }

}
