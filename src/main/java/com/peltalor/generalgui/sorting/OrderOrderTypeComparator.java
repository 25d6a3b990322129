/*
 * Sorts orders alphabetically, ignoring case, by the type string from each order's order type.
 * compareNullity puts a missing type string first, treats two missing ones as equal, and returns
 * COMPARABLE only when both exist.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderOrderTypeComparator extends AbstractOrderChainComparator implements OrderSorting {


    public OrderOrderTypeComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order order1, Order order2) {
        return order1.getOrderType().getOrderType().compareToIgnoreCase(order2.getOrderType().getOrderType());
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        // Only the strings are tested for null; the order type objects are dereferenced directly.
        String orderType1 = order1.getOrderType().getOrderType();
        String orderType2 = order2.getOrderType().getOrderType();
        if (orderType1 == null && orderType2 == null) {
            return 0;
        } else if (orderType1 == null) {
            return -1;
        } else if (orderType2 == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderOrderTypeComparator - compares Order1's type with OrderType's type ");
    }

}
