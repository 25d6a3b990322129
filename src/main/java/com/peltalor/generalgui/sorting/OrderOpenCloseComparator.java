/*
 * Sorts orders by the integer open/close value from their order info, passing the
 * specHedgeRequired flag fixed at construction to each getOpenClose call. compareNullity puts an
 * order without order info first. It tests the first order before the second, so two orders that
 * both lack info give -1, not 0.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderOpenCloseComparator extends AbstractOrderChainComparator implements OrderSorting {

    private boolean specHedgeRequired = false;


    public OrderOpenCloseComparator(String desc, boolean specHedgeRequired) {
        super(desc);
        this.specHedgeRequired = specHedgeRequired;
    }


    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        int localOC = localOrder.getOrderInfo().getOpenClose(specHedgeRequired);
        int mgrOC = mgrOrder.getOrderInfo().getOpenClose(specHedgeRequired);
        if (localOC == mgrOC) {
            return 0;
        }

        if (localOC < mgrOC) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        if (localOrder.getOrderInfo() == null) {
            return -1;
        } else if (mgrOrder.getOrderInfo() == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderOpenCloseComparator - Compares open/close flag between 2 orders");
    }
}
