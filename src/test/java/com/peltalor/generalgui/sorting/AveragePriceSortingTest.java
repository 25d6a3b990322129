/*
 * Sorts stubbed orders with OrderAveragePriceComparator and checks that they come out by ascending
 * average price, with the order lacking one first.
 */
package com.peltalor.generalgui.sorting;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AveragePriceSortingTest {

    private static Order order(final Double avg) {
        // The instance initialiser sets the averagePrice field; the stub answers getOrderInfo with
        // it and gives neutral values for every other call.
        final OrderInfo info = new OrderInfo() { { averagePrice = avg; } };
        return stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null);
    }

    @Test
    public void ordersSortByTheirAveragePriceWithoutOneFirst() {
        List<Order> orders = new ArrayList<Order>(Arrays.asList(order(101.5), order(null), order(99.0), order(100.25)));

        orders.sort(new OrderAveragePriceComparator("AvgPrice"));

        List<Double> prices = new ArrayList<Double>();
        for (Order o : orders) prices.add(o.getOrderInfo().getAveragePrice(true));
        // For example 101.5, null, 99.0, 100.25 must sort to null, 99.0, 100.25, 101.5.
        assertEquals(Arrays.asList(null, 99.0, 100.25, 101.5), prices);
    }
}
