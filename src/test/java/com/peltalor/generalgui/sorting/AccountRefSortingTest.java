/*
 * Sorts stubbed buy orders with AccountRefTwoFieldComparator and checks that they come out ordered
 * by their second account reference, with the order that has none first.
 */
package com.peltalor.generalgui.sorting;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Side;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AccountRefSortingTest {

    private static Order order(final String refTwo) {
        final OrderInfo info = new OrderInfo() { { accountRefTwo = refTwo; } };
        // Only getOrderInfo and getBuySell are answered; every other call on the stub returns
        // null.
        return stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
                : name.equals("getBuySell") ? Side.BUY : null);
    }

    @Test
    public void ordersWithASideSortByTheirSecondAccountReferenceWithoutOneFirst() {
        List<Order> orders = new ArrayList<Order>(Arrays.asList(order("B"), order(null), order("A")));

        orders.sort(new AccountRefTwoFieldComparator("AccountRefTwo"));

        List<String> refs = new ArrayList<String>();
        for (Order o : orders) refs.add(o.getOrderInfo().getAccountRefTwo());
        // The input B, null, A comes out as null, A, B.
        assertEquals(Arrays.asList(null, "A", "B"), refs);
    }
}
