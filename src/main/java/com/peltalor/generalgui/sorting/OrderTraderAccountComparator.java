/*
 * Orders by the name of each order's trader account, ignoring case. compareNullity ranks a null
 * name before a present one and leaves two present names to compareValues.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderTraderAccountComparator extends AbstractOrderChainComparator implements OrderSorting {
    public OrderTraderAccountComparator(String identifier) {
        super(identifier);
    }

    @Override
    public int compareValues(Order a, Order b) {
        // Reaches through order info and trader account, so both must be non-null here; only the
        // final name is checked for null.
        String aTrader = a.getOrderInfo().getTraderAccount().getName();
        String bTrader = b.getOrderInfo().getTraderAccount().getName();

        // The comparison ignores case, so "abc" and "ABC" compare as 0.
        return aTrader.compareToIgnoreCase(bTrader);
    }

    @Override
    public int compareNullity(Order a, Order b) {
        String aTrader = a.getOrderInfo().getTraderAccount().getName();
        String bTrader = b.getOrderInfo().getTraderAccount().getName();

        if (aTrader == null && bTrader == null ) {
            return 0;
        }
        else if (aTrader == null) {
            return -1;
        }
        else if (bTrader == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        return describe( "OrderTraderAccountComparator - compares Order1's trader account " +
                         " with Order2's trader account  " );
    }
}
