/*
 * Sorts orders by working lots, meaning total lots minus filled lots from each order's info. For
 * example, 10 lots with 4 filled gives 6 working. compareNullity makes no check and always returns
 * COMPARABLE.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderFilledWorkingComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderFilledWorkingComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        int localF = localOrder.getOrderInfo().getFilledLots();
        int mgrF = mgrOrder.getOrderInfo().getFilledLots();
        return SortingUtils.compare(localOrder.getOrderInfo().getLots() - localF,
                mgrOrder.getOrderInfo().getLots() - mgrF);
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderReferenceComparator - compares Order1's reference with Order2's reference ");
    }
}
