package com.peltalor.tools.hotquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel;
import com.peltalor.util.FilteredSortedListModel;

import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The hot quotes grid on the demo session: a click on the working buy order cell (a view column,
 * which differs from the model column) cancels that order.
 */
public class HotQuotesGridTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("hotQuotesGrid");

	@Test(timeout = 60000)
	public void workingBuyCellClickCancelsTheOrder() throws Exception {
		final Session session = DemoSessionSupport.loggedInSession();
		final Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		final TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		DemoSessionSupport.userNode(); // the grid reads its general settings from a user node
		DemoSessionSupport.userContext(); // set at login, as Main does
		final Order[] placed = new Order[1];
		final HotQuotesGrid[] built = new HotQuotesGrid[1];
		// Built and placed on the event thread; checked exceptions are rethrown unchecked to leave
		// the lambda.
		SwingUtilities.invokeAndWait(() -> {
			try {
				DefaultListModel contracts = new DefaultListModel();
				contracts.addElement(future);
				DefaultOrderHandler handler = new DefaultOrderHandler();
				var grid = new HotQuotesGrid(new FilteredSortedListModel(contracts), null, null, handler) {
					// the working order columns are shown, as picked in the column dialog
					void showWorkingOrders() {
						ArrayList<TableColumn> shown = getScrollableColumns();
						for (TableColumn column : getColumns()) {
							if ("WorkingBuyOrders".equals(column.getIdentifier())) {
								shown.add(column);
							}
						}
						// Appended after the columns already shown, so the view index differs from
						// the model index, as checked below.
						setScrollableColumns(shown);
					}
				};
				grid.setOrderHandler(handler);
				handler.setSelectedAccount((AbstractTradable2) (Object) account);
				grid.showWorkingOrders();
				built[0] = grid;
				// 3 lots at 1000.00, expected to rest and still be working when its cell is
				// clicked.
				placed[0] = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future, account,
						future.getExchange().getOrderType(2), future.getStatus().parsePrice("1000.00"), null, 3, false, 0,
						null, null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Thread.sleep(1000); // the demo exchange's own report of the new order comes back first
		final HotQuotesGrid grid = built[0];
		// A view index, as a click gives; placeOrderFromCell has to map it back to the model
		// column.
		final int column = grid.modelColumnToViewColumn(HotQuotesTableModel.WORKING_BUY_ORDERS);
		// Row 0 is the only contract, and its cell holds the order itself.
		assertSame(placed[0], grid.getModel().getValueAt(0, HotQuotesTableModel.WORKING_BUY_ORDERS));
		SwingUtilities.invokeAndWait(() -> {
			grid.placeOrderFromCell(0, column, false);
			grid.dispose();
		});
		assertNotEquals("view and model column coincide", HotQuotesTableModel.WORKING_BUY_ORDERS, column);
		assertEquals(OrderInfo.ORDER_STATE_CANCELLED, placed[0].getOrderInfo().getOrderState());
	}
}
