/*
 * Sorts orders by the filled lots in each order's order info, compared through
 * SortingUtils.compare. compareNullity makes no null check and always returns COMPARABLE.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderFilledComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderFilledComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        return SortingUtils.compare(localOrder.getOrderInfo().getFilledLots(),
                mgrOrder.getOrderInfo().getFilledLots());

    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        return COMPARABLE;

    }


    @Override
    public String toString() {
        return describe("OrderLotsComparator - compares Order1's filled lots with Order2's filled lots");
    }

}
