package com.peltalor.tools.spreadgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.tools.spreadgrid.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.renderers.MultiPriceGridRenderer;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The spread grid on the demo session: a click on a contract's bid price trades the lots shown, as
 * a click in hot quotes does.
 */
public class GrdTableTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("spreadGrid");

	@Test(timeout = 60000)
	public void bidClickTradesTheLotsShown() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		final Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		DemoSessionSupport.userNode();
		DemoSessionSupport.userContext();
		final DefaultOrderHandler handler = new DefaultOrderHandler();
		final GrdModel[] model = new GrdModel[1];
		final GrdTable[] table = new GrdTable[1];
		SwingUtilities.invokeAndWait(() -> {
			model[0] = new GrdModel(new GrdTool(), handler);
			table[0] = new GrdTable(model[0], handler, GrdTable.createGridDefinition(model[0]));
			// Adds the commodity's matrix, whose rows and columns are searched below for the
			// contract.
			model[0].addMatrixRows(future.getCommodity2(), 0); // as a contract dropped on the grid
		});
		int row = 0;
		int column = 0;
		// The search runs across each row, then on to the next: with 3 columns, (0, 2) is followed
		// by (1, 0). A contract not in the grid would loop until the test's timeout.
		while (model[0].getTradable(row, column) != future) {
			column = (column + 1) % model[0].getColumnCount();
			row += column == 0 ? 1 : 0;
		}
		final Object[] traded = new Object[2];
		// Copies that the lambda below can capture.
		final int r = row;
		final int c = column;
		SwingUtilities.invokeAndWait(() -> {
			handler.setLots(2); // typed in the lots field
			// This action only records the initiator and the lots, so no order reaches the demo
			// exchange.
			table[0].setTradeAction(new TradeAction() {
				public void trade(OrderHandler orderHandler, TradeInitiator initiator, Price price) {
					traded[0] = initiator;
					traded[1] = orderHandler.getLots();
				}

				public void execute(BaseDesktop desktop) {
				}

				public void applyOrderSpec(OrderHandler orderHandler, OrderSpecification spec) {
				}

				public void tradeWithTwoPrices(OrderHandler orderHandler, TradeInitiator initiator, Price p1, Price p2) {
				}

				public boolean accepts(TradeActionCreator creator) {
					return false;
				}
			});
			model[0].setStartOffset(MultiPriceGridRenderer.BID_PRICE); // the pointer on the bid price
		});
		// the grid's subscription brings the first bid, which the demo market's own orders may pull
		// again: a click on no bid trades nothing, so the click is repeated until one is shown
		for (int i = 0; i < 1000 && traded[0] == null; i++) {
			Thread.sleep(20);
			SwingUtilities.invokeAndWait(() -> table[0].handleCellEvent(new GridEvent(table[0], null, 2, r, c, r, c, 0, 0)));
		}
		assertSame(LeftClickBidPriceInitiator.INSTANCE, traded[0]);
		// The 2 lots typed in, not another default, reach the trade.
		assertEquals(2, traded[1]);
	}

	@Test(timeout = 60000)
	public void removedMatrixComesBackWhole() throws Exception {
		final Tradable future = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27");
		DemoSessionSupport.userNode();
		final int[] counts = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			GrdModel model = new GrdModel(new GrdTool(), new DefaultOrderHandler());
			model.addMatrixRows(future.getCommodity2(), 0);
			counts[0] = model.getRowCount();
			// Equal counts before and after show the whole matrix was removed and added again in
			// full, with no rows left over or lost.
			model.removeRow(0); // the matrix's remove button
			model.addMatrixRows(future.getCommodity2(), 0); // dropped on the grid again
			counts[1] = model.getRowCount();
		});
		assertEquals(counts[0], counts[1]);
	}
}
