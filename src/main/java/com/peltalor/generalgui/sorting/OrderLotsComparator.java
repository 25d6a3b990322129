/*
 * Sorts orders by the total lots in their order info, compared through SortingUtils.compare.
 * compareNullity makes no check and always returns COMPARABLE.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderLotsComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderLotsComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        return SortingUtils.compare(localOrder.getOrderInfo().getLots(),
                mgrOrder.getOrderInfo().getLots());
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderLotsComparator - compares Order1's lots with Order2's lots");
    }
}
