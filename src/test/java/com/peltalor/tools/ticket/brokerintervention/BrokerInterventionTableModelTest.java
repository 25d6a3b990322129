package com.peltalor.tools.ticket.brokerintervention;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.Test;

/**
 * The broker intervention table of a ticket on the demo's ES MAR27, with the ticket's own row and
 * the orders queued after it.
 */
public class BrokerInterventionTableModelTest {

	private Tradable future;
	private TraderAccount account;

	private TradeTicketModel ticketModel() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the tools read their general settings from a user node
		DemoSessionSupport.settingsNode("ticket");
		future = session.getDataSource().getTradable("CME/ES/MAR27");
		account = (TraderAccount) session.getDataSource().getDefaultAccount();
		DefaultOrderHandler windowHandler = new DefaultOrderHandler();
		windowHandler.setSelectedTradable(future);
		return new TicketTool().createTicketModel(new TradingContext(windowHandler, future, false));
	}

	private void queueOrder(TradeTicketModel model, int lots) {
		((DefaultListModel) model.getPendingOrdersModel()).addElement(new OrderSpecification(Side.BUY, future,
				account, future.getExchange().getOrderType(2), null, null, lots, false, 0, null, null));
	}

	/** Sorted by lots, the lots cell of the queued order with no lots is coloured as missing wherever the sort puts it. */
	@Test(timeout = 60000)
	public void sortedRowsAreColouredByTheirOwnLots() throws Exception {
		final TradeTicketModel model = ticketModel();
		final Object[] lots = new Object[2];
		final Color[] background = new Color[2];
		SwingUtilities.invokeAndWait(() -> {
			model.setLots(3); // the ticket's own row, first in the model
			queueOrder(model, 0);
			BrokerInterventionActionPanel panel = new BrokerInterventionActionPanel(model);
			ProMarkGrid grid = DemoSessionSupport.find(panel, ProMarkGrid.class, g -> true);
			int lotsColumn = BrokerInterventionTableModel.Column.LOTS_COLUMN.ordinal();
			grid.setColumnSort(lotsColumn, false); // the queued order of 0 lots now shows first
			JTable table = DemoSessionSupport.find(grid, JTable.class, t -> t.convertColumnIndexToView(lotsColumn) >= 0);
			int column = table.convertColumnIndexToView(lotsColumn);
			MissingLotsColorizer colorizer = new MissingLotsColorizer();
			for (int row = 0; row < 2; row++) {
				lots[row] = table.getValueAt(row, column);
				background[row] = colorizer.getColors(table, lots[row], row, column, false, false)[1];
			}
			panel.dispose();
		});
		assertEquals(0, lots[0]);
		assertEquals("the queued order without lots", Color.LIGHT_GRAY, background[0]);
		assertEquals(3, lots[1]);
		assertEquals("the ticket's row with 3 lots", null, background[1]);
	}

	/** The table still shows an order queued after a negative row was ignored. */
	@Test(timeout = 60000)
	public void ignoredNegativeRowKeepsFollowingThePendingOrders() throws Exception {
		final TradeTicketModel model = ticketModel();
		final int[] inserted = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			BrokerInterventionTableModel table = new BrokerInterventionTableModel(model);
			table.addTableModelListener(e -> inserted[0] += e.getType() == TableModelEvent.INSERT ? 1 : 0);
			table.setSelectedRow(-1);
			queueOrder(model, 1);
			table.dispose();
		});
		assertEquals("rows inserted for the queued order", 1, inserted[0]);
	}
}
