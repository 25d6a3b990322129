/*
 * Sorts orders by one of two prices in their order info, chosen once at construction: getPrice by
 * default, or getPrice2 when USE_PRICE_TWO is passed. The same choice drives compareNullity,
 * compareValues and the toString text, so the null check covers the price that compareValues
 * reads. A missing price sorts first and two missing prices are equal. Present prices are compared
 * with Price.compareTo.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;

public class OrderPriceComparator extends AbstractOrderChainComparator implements OrderSorting {

    /**
     * Stays true for any constructor argument other than USE_PRICE_TWO, so a value such as 5
     * selects the first price.
     */
    private boolean usePriceOne = true;

    public static final int USE_PRICE_TWO = 1;
    public static final int USE_PRICE_ONE = 0;

    public OrderPriceComparator(String desc, int usePrice) {
        super(desc);
        if (usePrice == USE_PRICE_TWO) {
            usePriceOne = false;
        }
    }

    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        // Both branches apply the same null rule and differ only in which price getter they read.
        if (usePriceOne) {
            Price localPrice = localOrder.getOrderInfo().getPrice();
            Price mgrPrice = mgrOrder.getOrderInfo().getPrice();
            if (localPrice == null && mgrPrice == null) {
                return 0;
            }
            if (localPrice == null) {
                return -1;
            } else if (mgrPrice == null) {
                return 1;
            }
            return COMPARABLE;
        } else {
            Price localPrice = localOrder.getOrderInfo().getPrice2();
            Price mgrPrice = mgrOrder.getOrderInfo().getPrice2();
            if (localPrice == null && mgrPrice == null) {
                return 0;
            }
            if (localPrice == null) {
                return -1;
            } else if (mgrPrice == null) {
                return 1;
            }
            return COMPARABLE;

        }


    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        Price localPrice;
        Price mgrPrice;
        if (usePriceOne) {
            localPrice = localOrder.getOrderInfo().getPrice();
            mgrPrice = mgrOrder.getOrderInfo().getPrice();
        } else {
            localPrice = localOrder.getOrderInfo().getPrice2();
            mgrPrice = mgrOrder.getOrderInfo().getPrice2();
        }
        return localPrice.compareTo(mgrPrice);
    }

    @Override
    public String toString() {
        if (usePriceOne) {
            return describe("OrderPriceComparator - compares Order1's price with Order2's price");
        } else {
            return describe("OrderPriceComparator - compares Order1's price(2) with Order2's price(2)");
        }
    }
}
