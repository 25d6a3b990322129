package com.peltalor.tools.ticket.brokerintervention;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TradeTicketModel;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.Test;

/**
 * The broker intervention table still shows an order queued after a negative row was ignored.
 */
public class BrokerInterventionTableModelTest {

	@Test(timeout = 60000)
	public void ignoredNegativeRowKeepsFollowingThePendingOrders() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the tools read their general settings from a user node
		DemoSessionSupport.settingsNode("ticket");
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		DefaultOrderHandler windowHandler = new DefaultOrderHandler();
		windowHandler.setSelectedTradable(future);
		final TradeTicketModel model = new TicketTool().createTicketModel(new TradingContext(windowHandler, future, false));
		final int[] inserted = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			BrokerInterventionTableModel table = new BrokerInterventionTableModel(model);
			table.addTableModelListener(e -> inserted[0] += e.getType() == TableModelEvent.INSERT ? 1 : 0);
			table.setSelectedRow(-1);
			((DefaultListModel) model.getPendingOrdersModel()).addElement(new OrderSpecification(Side.BUY, future,
					account, future.getExchange().getOrderType(2), null, null, 1, false, 0, null, null));
			table.dispose();
		});
		assertEquals("rows inserted for the queued order", 1, inserted[0]);
	}
}
