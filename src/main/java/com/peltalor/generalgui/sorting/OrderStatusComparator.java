/*
 * Orders the listing by each order's short description, compared case-insensitively.
 * compareNullity settles pairs where one or both descriptions are null, and compareValues handles
 * the rest.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderStatusComparator extends AbstractOrderChainComparator implements OrderSorting {
    public OrderStatusComparator(String identifier) {
        super(identifier);
    }

	@Override
	public int compareValues(Order a, Order b) {
        String aStatus = a.getOrderInfo().getShortDescription();
        String bStatus = b.getOrderInfo().getShortDescription();

        // Assumes both descriptions are non-null, because compareNullity is the method that deals
        // with null.
        return aStatus.compareToIgnoreCase(bStatus);
    }

    @Override
    public int compareNullity(Order a, Order b) {
        String aStatus = a.getOrderInfo().getShortDescription();
        String bStatus = b.getOrderInfo().getShortDescription();

        if (aStatus == null && bStatus == null ) {
            return 0;
        }
        else if (aStatus == null) {
            // A null description ranks before a present one.
            return -1;
        }
        else if (bStatus == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        return describe( "OrderPositionComparator - compares Order1's status with Order2's status "  );
    }
}
