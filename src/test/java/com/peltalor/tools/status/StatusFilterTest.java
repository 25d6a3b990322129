package com.peltalor.tools.status;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;

import org.junit.Test;

/**
 * The order book's order-route filter keeps the orders whose route is one of the routes picked.
 */
public class StatusFilterTest {

	@Test
	public void orderRouteFilterMatchesTheOrdersRoute() {
		final OrderInfo info = new OrderInfo() {
		};
		final Tradable tradable = stub(Tradable.class, (name, args) -> null);
		Order order = stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
				: name.equals("getTradable") ? tradable : null);
		StatusFilter filter = new StatusFilter(false, null);
		filter.getOrderRoutes().add("R1"); // picked in the order-route filter

		info.setOrderRoute("R1");
		assertTrue(filter.accepts(order));
		info.setOrderRoute("R2");
		assertFalse(filter.accepts(order));
	}
}
