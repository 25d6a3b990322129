/*
 * Orders by the time each order was entered, using Date's chronological ordering. compareNullity
 * and compareValues both rank a missing time before a present one, so compareValues also gives a
 * consistent result when it is called on its own.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Date;

import org.apache.log4j.Logger;

public class OrderTimeEnteredComparator extends AbstractOrderChainComparator {
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
    private static Logger logger = Logger.getLogger(OrderTimeEnteredComparator.class);

    public OrderTimeEnteredComparator(String identifier) {
        super(identifier);
    }

	@Override
	public int compareValues(Order a, Order b) {
        Date aDateEntered = a.getTimeEntered();
        Date bDateEntered = b.getTimeEntered();

        // Repeats the null rules of compareNullity so that this method never dereferences a null
        // Date.
        if (aDateEntered == null && bDateEntered == null) {
            return 0;
        } else if (aDateEntered == null) {
            return -1;
        } else if (bDateEntered == null) {
            return 1;
        }
        // With both dates present, earlier entry times sort first: for example, 09:00 comes before
        // 09:05.
        return aDateEntered.compareTo(bDateEntered);
    }

    @Override
    public int compareNullity(Order a, Order b) {
        Date aTime = a.getTimeEntered();
        Date bTime = b.getTimeEntered();

        if (aTime == null && bTime == null ) {
            return 0;
        }
        else if (aTime == null) {
            return -1;
        }
        else if (bTime == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }
}
