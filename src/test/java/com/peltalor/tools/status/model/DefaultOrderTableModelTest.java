/*
 * Tests DefaultOrderTableModel over a DefaultListModel of stub orders, which return null for any
 * method their lambda does not handle. One test reads cells by row and by column constant. The
 * other watches a stub tradable for removeStateListener calls to see whether the model stops
 * listening to a tradable still in use.
 */
package com.peltalor.tools.status.model;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyTraderAccount;

import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The order book's grid model gives each cell of an order's row.
 */
public class DefaultOrderTableModelTest {

	@Test
	public void workingOrderWithoutFillsOrTradableShowsBlankCells() {
		final OrderInfo info = new OrderInfo() {
			{
				// Both rows below share this info, so both carry this trader account.
				traderAccount = new AnyTraderAccount("A1", "A1", "A1", true) {
				};
			}
		};
		final Tradable tradable = stub(Tradable.class, (name, args) -> null);
		DefaultListModel<Order> orders = new DefaultListModel<Order>();
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
				: name.equals("getTradable") ? tradable : null)); // no fills, so no average price
		// This stub answers only getOrderInfo, so row 1 has no tradable.
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null));
		DefaultOrderTableModel model = new DefaultOrderTableModel(orders, null);

		// Neither order has fills, so the filled-value cell is an empty string both with a
		// tradable (row 0) and without one (row 1).
		assertEquals("", model.getValueAt(0, DefaultOrderTableModel.FILLED_VALUE));
		assertEquals("", model.getValueAt(1, DefaultOrderTableModel.FILLED_VALUE));
		// The expected text is looked up in the model_resources bundle under WorkingAndFilled for
		// the default locale.
		assertEquals(ResourceBundle.getBundle("com.peltalor.api.model.model_resources").getString("WorkingAndFilled"),
				model.getValueAt(1, DefaultOrderTableModel.POSITION));
	}

	@Test
	public void removingACompletedOrderKeepsTheWorkingOrdersTradableListened() {
		final OrderInfo working = new OrderInfo() {
		};
		final OrderInfo filled = new OrderInfo() {
			{
				// Setting the state in the initialiser marks this info as filled, which makes its
				// order the completed one.
				orderState = ORDER_STATE_FILLED;
			}
		};
		final AtomicBoolean detached = new AtomicBoolean();
		// Any removeStateListener call on the shared tradable sets the flag, so the test can see
		// whether the model detached from it.
		final Tradable tradable = stub(Tradable.class, (name, args) -> {
			if (name.equals("removeStateListener")) detached.set(true);
			return null;
		});
		DefaultListModel<Order> orders = new DefaultListModel<Order>();
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? working
				: name.equals("getTradable") ? tradable : null));
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? filled
				: name.equals("getTradable") ? tradable : null));
		// No reference is kept: the model is built only so it listens to the list, and both orders
		// share one tradable.
		new DefaultOrderTableModel(orders, null);

		orders.removeElementAt(1); // the completed order leaves, the working one stays

		// Row 0's working order still uses the tradable, so removing row 1 must not detach the
		// model from it.
		assertFalse(detached.get());
	}
}
