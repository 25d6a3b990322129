/*
 * Tests StatusFilter.accepts and the filter's stored choices, using orders built by the stub
 * helper, whose lambda answers each call by method name and returns null for any name it does not
 * handle. The order-route and trigger-date tests build the filter with a null handler. The other
 * two use newFilter, which gives it a StatusUtilHandler and makes the clear action first. The
 * trigger-date test reaches the filter only through a list model and a popup action built on it.
 */
package com.peltalor.tools.status;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyTraderAccount;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.filteractions.SyomsTriggerDateFilterAction;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;

import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The order book's order-route filter keeps the orders whose route is one of the routes picked.
 */
public class StatusFilterTest {

	@Test
	public void orderRouteFilterMatchesTheOrdersRoute() {
		// An empty anonymous subclass gives a plain OrderInfo, and the stub hands back this same
		// instance from getOrderInfo, so the later setOrderRoute calls change what the filter
		// reads without rebuilding the order.
		final OrderInfo info = new OrderInfo() {
		};
		final Tradable tradable = stub(Tradable.class, (name, args) -> null);
		Order order = stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
				: name.equals("getTradable") ? tradable : null);
		StatusFilter filter = new StatusFilter(false, null);
		filter.getOrderRoutes().add("R1"); // picked in the order-route filter

		// With only "R1" picked, route R1 is accepted, and after the change to R2 the same order
		// is rejected.
		info.setOrderRoute("R1");
		assertTrue(filter.accepts(order));
		info.setOrderRoute("R2");
		assertFalse(filter.accepts(order));
	}

	@Test
	public void accountFilterRejectsAnOrderWithoutAccount() {
		final OrderInfo info = new OrderInfo() {
		};
		// This order answers only getOrderInfo, and its info sets no trader account, so it has
		// nothing to match the account chosen below.
		Order order = stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null);
		StatusFilter filter = newFilter();
		filter.setTraderAccount(new AnyTraderAccount("A1", "A1", "A1", true) {
		});
		assertFalse(filter.accepts(order));
	}

	@Test
	public void settingTheContractsReplacesThoseSetBefore() {
		Tradable first = stub(Tradable.class, (name, args) -> null);
		Tradable second = stub(Tradable.class, (name, args) -> null);
		StatusFilter filter = newFilter();
		// The expected list holds only the second contract, so the second call must replace the
		// first list rather than add to it.
		filter.setTradables(Arrays.asList(first));
		filter.setTradables(Arrays.asList(second));
		assertEquals(Arrays.asList(second), filter.getTradables());
	}

	@Test
	public void untickingATriggerDateTakesItOutOfTheFilter() {
		final Date triggerTime = new Date();
		final OrderInfo info = new OrderInfo() {
			{
				// The instance initialiser sets the trigger time field directly on the info.
				syomsTriggerTime = triggerTime;
			}
		};
		DefaultListModel<Order> orders = new DefaultListModel<Order>();
		final Tradable tradable = stub(Tradable.class, (name, args) -> null);
		// The same info answers both getOrderInfo and getDetails, so the action sees this trigger
		// time whichever of the two it reads.
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") || name.equals("getDetails") ? info
				: name.equals("getTradable") ? tradable : null));
		FilteredSortedListModel list = new FilteredSortedListModel(orders);
		StatusFilter filter = new StatusFilter(false, null);
		list.setFilter(filter);
		// The action is given only the table model over this list, so the filter it changes must
		// be the one set on the list just above; entry 0 of the returned actions is the toggle
		// under test.
		BasicAction toggle = new SyomsTriggerDateFilterAction().getActions(new DefaultOrderTableModel(list, null))[0];

		toggle.setBooleanValue(true); // ticked in the popup
		toggle.actionPerformed(null);
		// One order with one trigger time leaves exactly one date in the filter.
		assertEquals(1, filter.getTriggerDates().size());
		toggle.setBooleanValue(false); // unticked again
		toggle.actionPerformed(null);
		assertTrue(filter.getTriggerDates().isEmpty());
	}

	private static StatusFilter newFilter() {
		// The OrderHandler stub returns null for every call.
		StatusFilter filter = new StatusFilter(false, new StatusUtilHandler(null, stub(OrderHandler.class, (name, args) -> null)));
		filter.getAction(null); // the order book makes the clear action first
		return filter;
	}
}
