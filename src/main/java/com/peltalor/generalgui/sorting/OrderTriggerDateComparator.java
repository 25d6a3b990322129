package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Calendar;
import java.util.Date;

/**
 * Orders by the calendar day of the trigger time only, so two times on the same day compare equal.
 */
public class OrderTriggerDateComparator extends AbstractOrderChainComparator	 implements OrderSorting {

    public OrderTriggerDateComparator(final String identifier) {
		super(identifier);
	}

	@Override
	public int compareNullity(final Order a, final Order b) {
        final Date aDate = a.getOrderInfo().getSyomsTriggerTime();
        final Date bDate = b.getOrderInfo().getSyomsTriggerTime();

        if (aDate == null && bDate == null ) {
            return 0;
        } else if (aDate == null) {
            return -1;
        } else if (bDate == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }

    @Override
    public int compareValues(final Order a, final Order b) {
        final Date aDate = a.getOrderInfo().getSyomsTriggerTime();
        final Date bDate = b.getOrderInfo().getSyomsTriggerTime();

        if (aDate == null && bDate == null ) {
            return 0;
        } else if (aDate == null) {
            return +1;
        } else if (bDate == null) {
            return -1;
        }

        // Calendar.getInstance uses the default time zone, so the day boundary follows local time;
        // for example, 23:30 and 00:30 fall on different days.
        final Calendar calA = Calendar.getInstance();
        final Calendar calB = Calendar.getInstance();

        calA.setTime(aDate);
        calB.setTime(bDate);

        // Year, then month, then day of month decides the order; hours and minutes are never
        // compared.
        if (calA.get(Calendar.YEAR) != calB.get(Calendar.YEAR)) {
            // here something is not the same so we can base our ordering on the difference
            return (calA.get(Calendar.YEAR) > calB.get(Calendar.YEAR)) ? +1 : -1;
        }
        if (calA.get(Calendar.MONTH) != calB.get(Calendar.MONTH)) {
            // here something is not the same so we can base our ordering on the difference
            return (calA.get(Calendar.MONTH) > calB.get(Calendar.MONTH)) ? +1 : -1;
        }
        if (calA.get(Calendar.DATE) != calB.get(Calendar.DATE)) {
            // here something is not the same so we can base our ordering on the difference
            return (calA.get(Calendar.DATE) > calB.get(Calendar.DATE)) ? +1 : -1;
        }

        return 0;
    }

    @Override
    public String toString() {
        return describe("OrderTriggerDateComparator - compares Order1's SYOM trigger date " +
                        " with Order2's SYOM trigger date   ");
    }
}
