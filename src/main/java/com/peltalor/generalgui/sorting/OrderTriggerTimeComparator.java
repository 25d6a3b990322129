/*
 * Orders by the trigger time in each order's order info, comparing full timestamps. compareNullity
 * ranks a null time before a present one, and compareValues covers only the case where both are
 * present.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Date;

public class OrderTriggerTimeComparator extends AbstractOrderChainComparator implements OrderSorting {
    public OrderTriggerTimeComparator(final String identifier) {
		super(identifier);
	}

	@Override
	public int compareNullity(final Order a, final Order b) {
        final Date aTime = a.getOrderInfo().getSyomsTriggerTime();
        final Date bTime = b.getOrderInfo().getSyomsTriggerTime();

        if (aTime == null && bTime == null ) {
            return 0;
        } else if (aTime == null) {
            return -1;
        } else if (bTime == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }

    @Override
    public int compareValues(final Order a, final Order b) {
        // There is no null guard here: both trigger times must be non-null, or compareTo throws a
        // NullPointerException.
        return a.getOrderInfo().getSyomsTriggerTime().compareTo(b.getOrderInfo().getSyomsTriggerTime());
    }

    @Override
    public String toString() {
        return describe("OrderTriggerTimeComparator - compares Order1's SYOM trigger time " +
                        " with Order2's SYOM trigger time   ");
    }
}
