package com.peltalor.tools.reflector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.reflector.model.OrderGroup;
import com.peltalor.tools.reflector.model.OrderLadderModel2;
import com.peltalor.tools.reflector.model.PriceLadderModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The reflector on the demo session: dragging a working order's cell (the dime) one row up the
 * lower ladder (down from its top row) takes the price of the row under the pointer, which the
 * amend then sends; a reflector opened from the toolbar takes the session's default account.
 */
public class RflrDimeDragTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("reflectorDime");

	@Test(timeout = 60000)
	public void dimeDragTakesThePriceUnderThePointer() throws Exception {
		final Session session = session();
		final Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		final TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		final JFrame frame = new JFrame();
		final RflrPanel[] panel = new RflrPanel[1];
		final Order[] placed = new Order[1];
		SwingUtilities.invokeAndWait(() -> {
			DefaultOrderHandler handler = new DefaultOrderHandler();
			// The cast goes through Object because TraderAccount and AbstractTradable2 are not
			// related at compile time.
			handler.setSelectedAccount((AbstractTradable2) (Object) account);
			panel[0] = new RflrWindow(handler, future, new RflrTool()).rflrPanel;
			frame.add(panel[0]);
			frame.pack();
			frame.setVisible(true);
		});
		while (future.getPrice(Tradable.BID_PRICE) == null) {
			Thread.sleep(20); // the reflector's subscription brings the first prices
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Three steps below the bid, so the buy rests instead of filling.
				Price below = PriceUtils.scaleBy(-3, future.getPrice(Tradable.BID_PRICE), future); // rests
				placed[0] = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future, account,
						future.getExchange().getOrderType(2), below, null, 3, false, 0, null, null));
			} catch (Exception e) {
				// A Runnable cannot throw a checked exception; invokeAndWait hands this one back
				// wrapped, which fails the test.
				throw new IllegalStateException(e);
			}
		});
		while (placed[0].getOrderInfo().getOrderState() != OrderInfo.ORDER_STATE_WORKING) {
			Thread.sleep(20); // the demo exchange reports the working order
		}
		Thread.sleep(300); // and the ladder shows it
		final Price[] prices = new Price[2];
		SwingUtilities.invokeAndWait(() -> {
			RflrTable table = DemoSessionSupport.find(panel[0], RflrTable.class,
					t -> t.getModel() instanceof PriceLadderModel && t.isShowing());
			int row = 0;
			// The scan stops at the last row, so row stays in range even when no order is shown.
			while (row < table.getRowCount() - 1 && !(table.getModel().getValueAt(row, 0) instanceof OrderGroup)) {
				row++;
			}
			int target = row > 0 ? row - 1 : row + 1; // one row up, or down from the top row
			// The handlers take screen coordinates: the table's on-screen origin plus the cell's
			// corner.
			Point origin = table.getLocationOnScreen();
			Rectangle from = table.getCellRect(row, table.convertColumnIndexToView(0), false);
			Rectangle to = table.getCellRect(target, table.convertColumnIndexToView(0), false);
			// The drag is driven through the panel's handlers: first at the order's cell, then
			// twice at the target row.
			panel[0].onColumnsResized(table, row, 0, origin.x + from.x, origin.y + from.y, 2, 2);
			panel[0].onTableLoaded(table, target, 0, origin.x + to.x, origin.y + to.y);
			panel[0].onTableLoaded(table, target, 0, origin.x + to.x, origin.y + to.y);
			// The popup is its own window, found among all windows and disposed so it does not
			// outlive the test.
			for (Window w : Window.getWindows()) {
				if (w instanceof DimePopup && w.isVisible()) {
					prices[0] = ((DimePopup) w).getSelectedPrice();
					w.dispose();
				}
			}
			// Column 2 of the target row holds that row's price, which the popup must offer.
			prices[1] = ((OrderLadderModel2) table.getModel()).getCellPrice(target, 2);
			frame.dispose();
		});
		// Cancelled so the working order does not stay on the shared demo session.
		session.getOrderManager().cancelOrder(placed[0]);
		// A delta of 0 asks for the exact price.
		assertEquals(prices[1].getValue(), prices[0].getValue(), 0);
	}

	/** A reflector opened from the toolbar (no order handler given) takes the session's default account. */
	@Test(timeout = 60000)
	public void toolbarReflectorTakesTheDefaultAccount() throws Exception {
		final Session session = session();
		final RflrWindow[] window = new RflrWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new RflrWindow(null, null, new RflrTool())); // as RflrTool.createWindow
		assertSame(session.getDataSource().getDefaultAccount(), window[0].getOrderHandler().getSelectedAccount());
	}

	/** The settings screen's Defaults, then Apply, store the default bar size and scroll direction. */
	@Test(timeout = 60000)
	public void settingsResetToDefaultsAreCommitted() throws Exception {
		session();
		final RflrTool tool = new RflrTool();
		SwingUtilities.invokeAndWait(() -> {
			// Non-default values first, so the reset has something to change.
			tool.setMarketIndicatorSize(3);
			tool.setReverseScrollDirectionEnabled(false);
			RflrSettingsScreen screen = new RflrSettingsScreen(tool);
			screen.load();
			screen.resetToDefaults(false);
			// Without commit the tool would keep size 3 and the scroll direction off.
			screen.commit();
		});
		assertEquals(RflrTool.DEFAULT_INSIDE_MKT_SIZE, tool.getMarketIndicatorSize());
		// The default scroll direction is reversed.
		assertTrue(tool.isReverseScrollDirectionEnabled());
	}

	/** The demo session, with the user node and user context the reflector reads. */
	private static Session session() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode();
		DemoSessionSupport.userContext();
		return session;
	}
}
