package com.peltalor.tools.status;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Side;

import org.junit.Test;

/**
 * The order book's custom sort orders the rows by the fields the user picked from the default
 * sort fields.
 */
public class TableSortSettingsTest {

	@Test
	public void buySellFieldPutsBuysFirst() {
		TableSortSettings sort = new TableSortSettings();
		StatusOrder buySell = sort.getDefaultSortFields()[8];
		assertEquals("Buy/Sell", buySell.getName());
		sort.setRightSortFields(new StatusOrder[] { buySell }); // the one field picked, ascending
		sort.setSortByColumns(true);
		assertTrue(sort.compare(order(Side.SELL), order(Side.BUY)) > 0);
	}

	private static Order order(final Side side) {
		final OrderInfo info = new OrderInfo() {
		};
		return stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
				: name.equals("getSide") ? side : null);
	}
}
