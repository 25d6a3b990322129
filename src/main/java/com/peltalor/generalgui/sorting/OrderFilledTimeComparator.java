/*
 * Sorts orders by the time of their most recent fill, taken as the last element of each order's
 * fill list model. An order with no fill list, or an empty one, has no fill time and sorts before
 * an order that has one; two such orders are equal. compareNullity reuses compareValues, so it
 * returns the final ordering itself instead of the COMPARABLE sentinel.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;

import java.util.Date;

import javax.swing.ListModel;

/**
 * <p>Order comparator for the final fill: compares the fill time of the last fill of each order.</p>
 */

public class OrderFilledTimeComparator extends AbstractOrderChainComparator {

    public OrderFilledTimeComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order order1, Order order2) {
        Date filledDate1 = null;
        Date filledDate2 = null;
        ListModel fills1 = order1.getFills();
        // The size is checked first because getElementAt(getSize() - 1) on an empty list would ask
        // for index -1.
        if (fills1 != null && fills1.getSize() > 0) {
            filledDate1 = ((Fill) fills1.getElementAt(fills1.getSize() - 1)).getTimeFilled();
        }
        ListModel fills2 = order2.getFills();
        if (fills2 != null && fills2.getSize() > 0) {
            filledDate2 = ((Fill) fills2.getElementAt(fills2.getSize() - 1)).getTimeFilled();
        }

        if (filledDate1 == null && filledDate2 == null) {
            return 0;
        }
        if (filledDate1 == null) {
            return -1;
        } else if (filledDate2 == null) {
            return 1;
        }

        return filledDate1.compareTo(filledDate2);
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        return compareValues(order1, order2);
    }
}
