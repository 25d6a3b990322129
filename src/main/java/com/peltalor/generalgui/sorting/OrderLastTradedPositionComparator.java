/*
 * Sorts orders by a price read from each tradable with getBookEntry(5, false), which toString
 * labels the ltp. compareNullity reads the same entry: a missing price goes first, two missing
 * prices are equal, and COMPARABLE is returned only when both exist. compareValues then orders the
 * prices with Price.compareTo.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;

public class OrderLastTradedPositionComparator extends AbstractOrderChainComparator implements OrderSorting {


    public OrderLastTradedPositionComparator(String desc) {
        super(desc);
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.sorting.OrderSorting#compareValues(com.peltalor.api.Order, com.peltalor.api.Order)
     */
    @Override
    public int compareValues(Order order1, Order order2) {
        // These arguments must match the ones in compareNullity. Otherwise the null check would
        // test a different entry from the one compared here.
        Price lastTradedPrice1 = order1.getTradable().getBookEntry(5, false);
        Price lastTradedPrice2 = order2.getTradable().getBookEntry(5, false);
        return lastTradedPrice1.compareTo(lastTradedPrice2);
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.sorting.OrderSorting#compareNullity(com.peltalor.api.Order, com.peltalor.api.Order)
     */
    @Override
    public int compareNullity(Order order1, Order order2) {
        Price lastTradedPrice1 = order1.getTradable().getBookEntry(5, false);
        Price lastTradedPrice2 = order2.getTradable().getBookEntry(5, false);
        if (lastTradedPrice1 == null && lastTradedPrice2 == null) {
            return 0;
        }
        if (lastTradedPrice1 == null) {
            return -1;
        } else if (lastTradedPrice2 == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderLastTradedPositionComparator - compares Order1's ltp with Order2's ltp ");
    }

}
