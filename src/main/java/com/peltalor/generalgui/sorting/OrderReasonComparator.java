/*
 * Sorts orders alphabetically, ignoring case, by the reason text in their order info. Unlike the
 * other comparators here, compareNullity returns 1 for an order without a reason, so it sorts
 * after an order that has one. Two missing reasons are equal.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderReasonComparator extends AbstractOrderChainComparator implements OrderSorting {


    public OrderReasonComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        return localOrder.getOrderInfo().getReason().compareToIgnoreCase(
                mgrOrder.getOrderInfo().getReason());
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        String localReason = localOrder.getOrderInfo().getReason();
        String mgrReason = mgrOrder.getOrderInfo().getReason();
        if (localReason == null && mgrReason == null) {
            return 0;
        }
        if (localReason == null) {
            return 1;
        } else if (mgrReason == null) {
            return -1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderReasonComparator - compares Order1's reason with Order2's reason ");
    }

}
