package com.peltalor.tools.status.model;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyTraderAccount;

import java.util.ResourceBundle;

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
				traderAccount = new AnyTraderAccount("A1", "A1", "A1", true) {
				};
			}
		};
		final Tradable tradable = stub(Tradable.class, (name, args) -> null);
		DefaultListModel<Order> orders = new DefaultListModel<Order>();
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info
				: name.equals("getTradable") ? tradable : null)); // no fills, so no average price
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null));
		DefaultOrderTableModel model = new DefaultOrderTableModel(orders, null);

		assertEquals("", model.getValueAt(0, DefaultOrderTableModel.FILLED_VALUE));
		assertEquals("", model.getValueAt(1, DefaultOrderTableModel.FILLED_VALUE));
		assertEquals(ResourceBundle.getBundle("com.peltalor.api.model.model_resources").getString("WorkingAndFilled"),
				model.getValueAt(1, DefaultOrderTableModel.POSITION));
	}
}
