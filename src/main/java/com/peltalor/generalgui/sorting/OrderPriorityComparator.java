/*
 * Sorts orders by the Integer from getSyomsPriority on their order info, compared through
 * SortingUtils.compare. compareNullity checks that boxed value first: a missing priority sorts
 * first, two missing priorities are equal, and COMPARABLE is returned only when both exist.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderPriorityComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderPriorityComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        Integer priority1 = order1.getOrderInfo().getSyomsPriority();
        Integer priority2 = order2.getOrderInfo().getSyomsPriority();

        if (priority1 == null && priority2 == null) {
            return 0;
        }
        if (priority1 == null) {
            return -1;
        } else if (priority2 == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public int compareValues(Order order1, Order order2) {
        return SortingUtils.compare(order1.getOrderInfo().getSyomsPriority(), order2.getOrderInfo().getSyomsPriority());
    }

    @Override
    public String toString() {
        return describe("OrderPriorityComparator - compares Order1's SYOM priority with Order2's SYOM priority  ");
    }
}
