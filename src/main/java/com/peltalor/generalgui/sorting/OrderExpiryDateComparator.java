/*
 * Sorts orders by each order's expiry date, read from its order info for the order's own tradable.
 * compareNullity puts an order with no expiry date before one that has a date, and treats two
 * missing dates as equal. It returns COMPARABLE only when both dates exist. compareValues then
 * compares the two dates in time order.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Date;

public class OrderExpiryDateComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderExpiryDateComparator(String description) {
        super(description);
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        return localOrder.getOrderInfo().getOrderExpiryDate(localOrder.getTradable()).compareTo(
                mgrOrder.getOrderInfo().getOrderExpiryDate(mgrOrder.getTradable()));
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        Date localGtd = localOrder.getOrderInfo().getOrderExpiryDate(localOrder.getTradable());
        Date mgrGtd = mgrOrder.getOrderInfo().getOrderExpiryDate(mgrOrder.getTradable());
        if (localGtd == null && mgrGtd == null) {
            return 0;
        }
        if (localGtd == null) {
            return -1;
        } else if (mgrGtd == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderExpiryDateComparator - compares Order1's Expiry Date with Order2's Expiry Date");
    }
}
