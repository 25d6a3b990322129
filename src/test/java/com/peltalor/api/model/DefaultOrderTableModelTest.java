/*
 * Builds a one-row DefaultOrderTableModel over a stubbed order and reads cells by column name, so
 * the assertions hold however COLUMN_INFOS orders its columns.
 */
package com.peltalor.api.model;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

import java.util.Date;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The order table shows each order's values in the columns named for them.
 */
public class DefaultOrderTableModelTest {

	@Test
	public void priorityTriggerAndBigReferenceShowInTheirOwnColumns() {
		final Date trigger = new Date(1700000000000L);
		// The anonymous subclass sets the fields directly in its initializer; the stub below hands
		// this info back for getOrderInfo and null for every other call.
		final OrderInfo info = new OrderInfo() {
			{
				syomsPriority = 7;
				syomsTriggerTime = trigger;
				bigReference = "BIG-1";
			}
		};
		DefaultListModel orders = new DefaultListModel();
		orders.addElement(stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null));
		DefaultOrderTableModel model = new DefaultOrderTableModel(orders);

		assertEquals(7, model.getValueAt(0, column("Priority")));
		// Both trigger columns hand back the same Date the info holds.
		assertEquals(trigger, model.getValueAt(0, column("TriggerDate")));
		assertEquals(trigger, model.getValueAt(0, column("TriggerTime")));
		assertEquals("BIG-1", model.getValueAt(0, column("BigReference")));
		// A field the info leaves unset comes back as null.
		assertNull(model.getValueAt(0, column("BrokerDeskFieldOne")));
	}

	/**
	 * Returns the index of the first column whose name matches, failing the test with an
	 * AssertionError when no column has that name.
	 */
	private static int column(String name) {
		for (int i = 0; i < DefaultOrderTableModel.COLUMN_INFOS.length; i++) {
			if (DefaultOrderTableModel.COLUMN_INFOS[i].name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no column " + name);
	}
}
