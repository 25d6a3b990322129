/*
 * Declares the null check and the value comparison for orders. COMPARABLE is Integer.MIN_VALUE,
 * which is distinct from -1, 0 and 1.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public interface OrderSorting extends BaseSortingInterface {

    public static final int COMPARABLE = Integer.MIN_VALUE;

    public int compareValues(Order localOrder, Order mgrOrder);

    public int compareNullity(Order localOrder, Order mgrOrder);

}
