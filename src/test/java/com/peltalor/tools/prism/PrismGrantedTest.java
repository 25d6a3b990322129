package com.peltalor.tools.prism;

import static com.peltalor.generalgui.ui.DemoSessionSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltalor.api.Order;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyPrincipalOrder;
import com.peltalor.api.demo.DemoSession;
import com.peltalor.api.prism.ClientVSPrincipalOrder;
import com.peltalor.api.prism.PrismPriceHolder;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.stas.MessageDispatcher;
import com.peltalor.stas.StasMessage;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.treetableII.JTreeTable;
import com.peltalor.tools.bep.templatemanager.BEPTemplate;
import com.peltalor.tools.bep.templatemanager.BEPTemplateManagerWindow;
import com.peltalor.tools.bep.templatemanager.models.StrategyTableModel;
import com.peltalor.tools.prism.ordermanager.ManagerWindow;
import com.peltalor.tools.prism.ordermanager.OrderBarChart;
import com.peltalor.tools.prism.ordermanager.PrismStatusTable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.ParentOrderNode;
import com.peltalor.tools.prism.templatemanager.PrismTemplate;
import com.peltalor.tools.prism.templatemanager.TemplateManagerWindow;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.tools.prism.templatemanager.models.TemplateTableModel;
import com.peltalor.tools.prismmonitor.PrismMonitorWindow;
import com.peltalor.tools.ticket.DropdownTableWindow;
import com.peltalor.tools.ticket.TicketLauncher;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TradeTicket;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * Behind this test's own grant of the PRISM (4) and BestX (22) features on the demo session, the
 * session lists their exchanges, a PRISM template made in its manager trades from the ticket and
 * shows in the PRISM order manager and monitor and leaves the monitor once stopped, its legs'
 * amend and cancel go through the PRISM order, an amend of its lots reaches its legs and a pull
 * then completes it, and a BestX template made in its manager is listed.
 */
public class PrismGrantedTest {

	/** The demo session with the features this test grants itself. */
	static class GrantedDemoSession extends DemoSession {
		@Override
		public boolean hasFeature(int mode) {
			return mode == 4 || mode == 22 || super.hasFeature(mode);
		}
	}

	private static PrismStrategy prism;

	static Session grantedSession() throws Exception {
		Session session = DemoSessionSupport.loggedInSession(new SessionFactory() {
			@Override
			public Session createSession() {
				return new GrantedDemoSession();
			}
		});
		SwingUtilities.invokeAndWait(() -> { }); // the synthetic exchanges load on the event queue
		DemoSessionSupport.userNode();
		DemoSessionSupport.settingsNode("prismGranted");
		return session;
	}

	static JButton button(Container c, String text) {
		return find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/** Runs the action on the event queue and answers the option dialog it shows with its first button: the dialog's message. */
	static Object answerDialog(Runnable action) throws Exception {
		return answerDialog(action, null);
	}

	/** As answerDialog(action), answering with the button of the given text (null: the first button). */
	static Object answerDialog(Runnable action, String answer) throws Exception {
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, x -> true) : null;
				if (pane != null) {
					Object message = pane.getMessage(); // read before the answer, which may clear it
					SwingUtilities.invokeAndWait(find(pane, JButton.class, x -> answer == null || answer.equals(x.getText()))::doClick);
					SwingUtilities.invokeAndWait(() -> { });
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Clicks the button and confirms. */
	static void clickAndConfirm(JButton button) throws Exception {
		answerDialog(button::doClick);
	}

	static Object openTool(String name) throws Exception {
		final Object[] window = new Object[1];
		SwingUtilities.invokeAndWait(() -> window[0] = ((TradingToolDescriptor) ToolBarModel.getInstance().findTool(name)).createWindow());
		return window[0];
	}

	/** Adds a template of the given name in the template manager window, as its Add button and name cell do: the templates table. */
	static JTable addTemplate(JWTWindowPane window, Class<?> modelType, String name, int nameColumn) throws Exception {
		assertNotNull("template manager did not open", window);
		SwingUtilities.invokeAndWait(button(window.getContainer(), "Add")::doClick);
		SwingUtilities.invokeAndWait(() -> { });
		final JTable templates = find(window.getContainer(), JTable.class, t -> modelType.isInstance(t.getModel()));
		SwingUtilities.invokeAndWait(() -> {
			templates.getCellEditor().stopCellEditing();
			templates.getModel().setValueAt(name, templates.getRowCount() - 1, nameColumn);
		});
		return templates;
	}

	/** A calendar spread PRISM template, made in the PRISM template manager. */
	static synchronized PrismStrategy prismTemplate() throws Exception {
		if (prism == null) prism = prismTemplate("Calendar Spread", "CME/ES/MAR27", "CME/ES/JUN27");
		return prism;
	}

	/** A PRISM template made in the PRISM template manager: buy the principal, sell the other leg. */
	static PrismStrategy prismTemplate(String name, String principal, String other) throws Exception {
		final Session session = grantedSession();
		final TemplateManagerWindow window = (TemplateManagerWindow) openTool("PrismTemplateManager");
		final JTable templates = addTemplate(window, TemplateTableModel.class, name, TemplateTableModel.COLNAME);
		final JTable legs = find(window.getContainer(), JTable.class, t -> t.getModel() instanceof LegTableModel);
		final TemplateTableModel model = (TemplateTableModel) templates.getModel();
		SwingUtilities.invokeAndWait(() -> {
			window.updateTradable(session.getDataSource().getTradable(principal));
			window.updateTradable(session.getDataSource().getTradable(other));
			legs.getModel().setValueAt(Boolean.TRUE, 0, LegTableModel.COLPRINCIPAL);
			legs.getModel().setValueAt(Side.SELL, 1, LegTableModel.COLBUYSELL);
		});
		assertEquals("1 of the 1 templates are valid. Save the valid templates?", answerDialog(button(window.getContainer(), "Save")::doClick));
		PrismTemplate template = model.getTemplateAt(model.getRowCount() - 1);
		SwingUtilities.invokeAndWait(() -> { }); // the template is submitted on the event queue
		PrismStrategy strategy = template.getStrategy();
		assertNotNull("template not saved: " + template.validate(), strategy);
		return strategy;
	}

	static PrismOrder prismOrderFromTicket() throws Exception {
		return prismOrderFromTicket(prismTemplate());
	}

	/** A PRISM order to buy 2 of the strategy well under the market, placed from a trade ticket on it. */
	static PrismOrder prismOrderFromTicket(PrismStrategy strategy) throws Exception {
		final Session session = grantedSession();
		strategy.addStateListener(e -> { }); // the ticket's price display subscribes to the PRISM prices
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(strategy);
		final TradeTicketModel ticket = new TicketTool().createTicketModel(new TradingContext(handler, strategy, false));
		ticket.setSelectedAccount(session.getDataSource().getDefaultAccount());
		ticket.setPrice(0, strategy.getStatus().parsePrice("-20.00"));
		final Order[] sent = new Order[1];
		SwingUtilities.invokeAndWait(() -> {
			ticket.setLots(2);
			try {
				sent[0] = ticket.submitBuy(null).values().iterator().next();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return (PrismOrder) sent[0];
	}

	@Test(timeout = 60000)
	public void sessionWithTheFeaturesListsPrismAndBestX() throws Exception {
		Session session = grantedSession();
		ListModel exchanges = session.getDataSource().getExchanges();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < exchanges.getSize(); i++) {
			names.append(exchanges.getElementAt(i)).append(' ');
		}
		assertEquals("CME ICE BestX Prism ", names.toString());
		assertSame(session.getDataSource().getSyntheticExchangeManager(4).getExchange(), session.getDataSource().getExchange("Prism"));
		assertSame(session.getDataSource().getSyntheticExchangeManager(22).getExchange(), session.getDataSource().getExchange("BestX"));
	}

	@Test(timeout = 60000)
	public void prismTemplateMadeInItsManagerIsListed() throws Exception {
		PrismStrategy strategy = prismTemplate();
		ListModel listed = grantedSession().getDataSource().getSyntheticExchangeManager(4).getTradables();
		assertSame(strategy, listed.getElementAt(0));
		assertEquals("Calendar Spread", strategy.getName());
	}

	@Test(timeout = 60000)
	public void prismOrderFromTheTicketShowsInOrderManagerAndMonitor() throws Exception {
		PrismOrder order = prismOrderFromTicket();
		DesktopController.getInstance().createDesktop("prism", true);
		ManagerWindow manager = (ManagerWindow) openTool("PrismOrderManager");
		assertNotNull("PRISM order manager did not open", manager);
		TreeNode root = (TreeNode) find(manager.getContainer(), JTreeTable.class, x -> true).getTree().getModel().getRoot();
		assertEquals(1, root.getChildCount());
		ParentOrderNode node = (ParentOrderNode) root.getChildAt(0);
		assertSame(order, node.getOrder());
		assertEquals("one virtual strategy order", 1, node.getChildCount());
		assertEquals("its principal and shadow", 2, node.getChildAt(0).getChildCount());

		final PrismMonitorWindow[] monitor = new PrismMonitorWindow[1];
		SwingUtilities.invokeAndWait(() -> monitor[0] = (PrismMonitorWindow) ((TradingToolDescriptor) ToolBarModel.getInstance()
				.findTool("PrismMonitor")).createWindowForContext(null));
		ListModel monitored = find(monitor[0], JList.class, x -> true).getModel();
		assertTrue("the order among the PRISM orders listed", ((DefaultListModel) monitored).contains(order));

		// Stopped as the monitor's Stop does it: once the order has moved to the completed orders it is no longer listed.
		final OrderManager orders = grantedSession().getOrderManager();
		SwingUtilities.invokeAndWait(() -> {
			try {
				orders.getOrderTypeHandler(order.getOrderType()).stop(order);
			} catch (OrderException e) {
				throw new IllegalStateException(e);
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (!((DefaultListModel) orders.getCompletedOrders()).contains(order) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue("PRISM order not stopped: " + order.getOrderInfo(), order.getOrderInfo().isCompleted());
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse("the stopped order still listed in the monitor", ((DefaultListModel) monitored).contains(order));
	}

	@Test(timeout = 60000)
	public void prismOrderRowMadeBeforeItsLegsShowsThemOnItsUpdate() throws Exception {
		PrismOrder order = prismOrderFromTicket();
		final List legs = order.getVirtualStrategyOrders();
		final Object leg = legs.remove(0); // the order as it stands before its virtual strategy order is made
		final ParentOrderNode node = new ParentOrderNode(order);
		legs.add(leg);
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode("PRISM");
		root.add(node);
		try {
			node.updateChildren(new OrderTreeTableModel(root)); // as the order manager does on the order's "subObjects" change
			assertEquals(1, node.getChildCount());
			assertSame(leg, ((OrderTreeNode) node.getChildAt(0)).getOrder());
		} finally {
			pull(order);
		}
	}

	@Test(timeout = 60000)
	public void legAmendAndCancelGoThroughThePrismOrder() throws Exception {
		final Session session = grantedSession();
		final PrismOrder order = prismOrderFromTicket();
		// The principal leg goes in once the shadow leg's book has a bid to sell into: a price
		// change puts the demo's own bid there rather than waiting on its random orders.
		MessageDispatcher dispatcher = new MessageDispatcher();
		dispatcher.registerTradeHandlers();
		byte[] line = "Msg=PRICE_CHANGE\u0001Ex=CME\u0001C=ES\u0001CD=JUN27\u0001Pr=4000.00\u0001VolChange=50\u0001BS=1\u0001".getBytes();
		StasMessage message = new StasMessage();
		message.parseMessage(line, line.length - 1);
		dispatcher.dispatch(message, null);
		VirtualStrategyPrincipalOrder principal = (VirtualStrategyPrincipalOrder) ((VirtualStrategyOrder) order.getVirtualStrategyOrders().get(0)).getPrincipalOrder();
		long end = System.currentTimeMillis() + 20000;
		while (principal.getSubOrders().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		final Order leg = principal.getSubOrders().get(0);
		assertSame(principal, leg.getParentOrder());

		try {
			session.getOrderManager().amendOrder(leg, new OrderAmendment(3));
			fail("the principal leg was amended at the exchange");
		} catch (OrderException e) {
			assertEquals("Cannot manually amend the principal leg of the prism.", e.getMessage());
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				session.getOrderManager().cancelOrder(leg);
			} catch (OrderException e) {
				throw new IllegalStateException(e);
			}
		});
		end = System.currentTimeMillis() + 20000;
		while (!order.getOrderInfo().isCompleted() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue("PRISM order not cancelled with its leg: " + order.getOrderInfo(), order.getOrderInfo().isCancelled());

		// A PRISM order whose principal leg was replaced twice, as when the shadow leg's price goes
		// and comes back, amended from 2 to 3 lots in its amend ticket (as the monitor's Amend opens it).
		final PrismOrder amended = prismOrderFromTicket();
		final VirtualStrategyOrder vs = (VirtualStrategyOrder) amended.getVirtualStrategyOrders().get(0);
		final ClientVSPrincipalOrder replaced = (ClientVSPrincipalOrder) vs.getPrincipalOrder();
		for (int legs = 1; legs <= 3; legs++) {
			end = System.currentTimeMillis() + 20000;
			while (replaced.getSubOrders().size() < legs && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			if (legs < 3) {
				SwingUtilities.invokeAndWait(() -> {
					try {
						replaced.amend(0, replaced.getOrderInfo().getPrice()); // the algorithm's answer to no shadow price
					} catch (OrderException e) {
						throw new IllegalStateException(e);
					}
				});
			}
		}
		assertTrue("principal leg not replaced twice", replaced.getSubOrders().size() >= 3);
		DesktopController.getInstance().createDesktop("prismAmend", true);
		final TradeTicket[] ticket = new TradeTicket[1];
		SwingUtilities.invokeAndWait(() -> {
			new TicketLauncher().amend(amended, null);
			for (Iterator<ManagedWindow> windows = DesktopController.getInstance().getActiveDesktop().windowIterator(); windows.hasNext();) {
				ManagedWindow window = windows.next();
				if (window instanceof TradeTicket && ((TradeTicket) window).getModel().getSelectedOrder() == amended) ticket[0] = (TradeTicket) window;
			}
			ticket[0].getModel().setLots(3);
		});
		answerDialog(() -> button(ticket[0], "Amend").doClick(), "Yes"); // found on the event queue, where the ticket rebuilds its layout
		SwingUtilities.invokeAndWait(() -> { }); // a new principal is routed on the event queue
		assertNull("the amend ticket stayed open", ticket[0].getDesktop());
		for (Order sub : replaced.getSubOrders()) {
			assertTrue(sub.getOrderInfo().getPATSId() + " left cancel pending", sub.getOrderInfo().getOrderState() != OrderInfo.ORDER_STATE_CANCEL_PENDING);
		}
		assertEquals(3, vs.getOrderInfo().getLots());
		assertEquals(3, replaced.getOrderInfo().getLots());
		assertEquals(3, vs.getShadowOrders().get(0).getOrderInfo().getLots());
		pull(amended);
		assertTrue("amended PRISM order not pulled: " + amended.getOrderInfo(), amended.getOrderInfo().isCancelled());
	}

	/** Cancels the order, as the Pull cell of its row does, and waits until it is done. */
	static void pull(Order order) throws Exception {
		final Session session = grantedSession();
		SwingUtilities.invokeAndWait(() -> {
			try {
				session.getOrderManager().cancelOrder(order);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (!order.getOrderInfo().isCompleted() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Presses and releases the left button on the component at the point. */
	static void click(Component c, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test(timeout = 60000)
	public void prismOrderRowOpensToItsLegsByAClickOnItsHandleOrItsBar() throws Exception {
		PrismOrder order = prismOrderFromTicket();
		DesktopController.getInstance().createDesktop("prism", true);
		ManagerWindow manager = (ManagerWindow) openTool("PrismOrderManager");
		SwingUtilities.invokeAndWait(() -> { }); // the chart adds its bars on the event queue
		PrismStatusTable table = find(manager.getContainer(), PrismStatusTable.class, x -> true);
		TreeNode root = (TreeNode) table.getTree().getModel().getRoot();
		int row = 0;
		while (((ParentOrderNode) root.getChildAt(row)).getOrder() != order) row++;
		TreeNode node = root.getChildAt(row);
		Rectangle cell = table.getCellRect(row, 0, true);
		int handle = table.getTree().getRowBounds(row).x;
		try {
			click(table, cell.x + handle / 2, cell.y + cell.height / 2);
			assertSame("the row's handle opens it to its strategy", node.getChildAt(0), table.getTreeNodeAt(row + 1));
			click(table, cell.x + handle / 2, cell.y + cell.height / 2);
			assertEquals("closed again", root.getChildCount(), table.getRowCount());
			click(table, cell.x + handle + 5, cell.y + cell.height / 2); // selects the row, and its bar with it
			assertEquals(row, table.getSelectedRow());

			OrderBarChart chart = find(manager.getContainer(), OrderBarChart.class, x -> true);
			JTable bars = find(chart, JTable.class, x -> true);
			Rectangle bar = bars.getCellRect(0, chart.getChartTableModel().getColumnIndex(order.getOrderInfo().getPATSId()), true);
			click(bars, bar.x + bar.width / 2, bar.y + bar.height / 2);
			assertSame("its bar opens it to its legs", node.getChildAt(0).getChildAt(0), table.getTreeNodeAt(row + 2));
		} finally {
			pull(order);
		}
	}

	@Test(timeout = 60000)
	public void prismTemplateOnOptionLegsTrades() throws Exception {
		prismTemplate(); // the calendar stays the first template
		PrismOrder order = prismOrderFromTicket(prismTemplate("ES Calls", "CME/ES/MAR27 4490 C", "CME/ES/MAR27 4495 C"));
		Order principal = ((VirtualStrategyOrder) order.getVirtualStrategyOrders().get(0)).getPrincipalOrder();
		assertSame(grantedSession().getDataSource().getTradable("CME/ES/MAR27 4490 C"), principal.getTradable());
		pull(order);
	}

	@Test(timeout = 60000)
	public void ticketOnThePrismOpensWithItsLegTableAndItsConfirmationLabel() throws Exception {
		final Session session = grantedSession();
		final PrismStrategy strategy = prismTemplate();
		final DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(strategy);
		final TradeTicket[] ticket = new TradeTicket[1];
		SwingUtilities.invokeAndWait(() -> { // as the Selector's New Window > Trade Ticket on the strategy
			ticket[0] = (TradeTicket) new TicketTool().createWindowForContext(new TradingContext(handler, strategy, false));
			DesktopController.getInstance().createDesktop("prismTicket", true).addWindow(ticket[0]);
		});
		SwingUtilities.invokeAndWait(find(ticket[0], JToggleButton.class, x -> x.getClass() == JToggleButton.class)::doClick); // the PRISM details
		StringBuilder headings = new StringBuilder();
		for (Window w : Window.getWindows()) {
			JTable legs = w instanceof DropdownTableWindow && w.isShowing() ? find((DropdownTableWindow) w, JTable.class, x -> true) : null;
			for (int i = 0; legs != null && i < legs.getColumnCount(); i++) headings.append(legs.getColumnName(i)).append(',');
		}
		assertEquals("Principal,Contract,B/S,Volume Ratio,Volume Pro,Offset Ticks,Hot Recalc,Cold Recalc,", headings.toString());

		final TradeTicketModel model = ticket[0].getModel();
		SwingUtilities.invokeAndWait(() -> {
			model.setSelectedAccount(session.getDataSource().getDefaultAccount());
			model.setPrice(0, strategy.getStatus().parsePrice("-20.00"));
			model.setLots(2);
		});
		Container confirmation = (Container) answerDialog(button(ticket[0], "Buy")::doClick, "No");
		assertNotNull("the confirmation does not label the PRISM strategy", find(confirmation, JLabel.class, l -> "Prism:".equals(l.getText())));
	}

	@Test(timeout = 60000)
	public void doubleClickOnTheNameHeaderSortsTheTemplatesByName() throws Exception {
		grantedSession();
		final TemplateManagerWindow window = (TemplateManagerWindow) openTool("PrismTemplateManager");
		addTemplate(window, TemplateTableModel.class, "Zulu", TemplateTableModel.COLNAME);
		final JTable templates = addTemplate(window, TemplateTableModel.class, "Alpha", TemplateTableModel.COLNAME);
		Rectangle header = templates.getTableHeader().getHeaderRect(templates.convertColumnIndexToView(TemplateTableModel.COLNAME));
		SwingUtilities.invokeAndWait(() -> templates.getTableHeader().dispatchEvent(new MouseEvent(templates.getTableHeader(),
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, header.x + 5, header.y + 5, 2, false, MouseEvent.BUTTON1)));
		for (int row = 1; row < templates.getRowCount(); row++) {
			String above = (String) templates.getModel().getValueAt(row - 1, TemplateTableModel.COLNAME);
			assertTrue(above + " sorted above " + templates.getModel().getValueAt(row, TemplateTableModel.COLNAME),
					above.compareTo((String) templates.getModel().getValueAt(row, TemplateTableModel.COLNAME)) <= 0);
		}
	}

	@Test(timeout = 60000)
	public void prismOrderManagerHeadsItsColumnsInWords() throws Exception {
		grantedSession();
		DesktopController.getInstance().createDesktop("prismHeadings", true);
		JTreeTable orders = find(((ManagerWindow) openTool("PrismOrderManager")).getContainer(), JTreeTable.class, x -> true);
		StringBuilder headings = new StringBuilder();
		for (int i = 0; i < orders.getColumnCount(); i++) headings.append(orders.getColumnName(i)).append(',');
		assertEquals("ID,Pull,Status,Principal,Contract,B/S,Lots,Req Price,Last Traded,F/W,Avg Price,Distance,Position,Market,", headings.toString());
	}

	@Test(timeout = 60000)
	public void bestXTemplateMadeInItsManagerIsListed() throws Exception {
		final Session session = grantedSession();
		final BEPTemplateManagerWindow window = (BEPTemplateManagerWindow) openTool("BEPTemplateManager");
		final JTable templates = addTemplate(window, StrategyTableModel.class, "ES Brent", 0);
		SwingUtilities.invokeAndWait(() -> {
			window.updateTradable(session.getDataSource().getTradable("CME/ES/MAR27"));
			window.updateTradable(session.getDataSource().getTradable("ICE/BRN/MAR27"));
		});
		clickAndConfirm(button(window.getContainer(), "Save"));
		ListModel listed = session.getDataSource().getSyntheticExchangeManager(22).getTradables();
		assertEquals(1, listed.getSize());
		assertEquals("ES Brent", ((Tradable) listed.getElementAt(0)).getName());
		assertEquals("ES Brent", templates.getModel().getValueAt(0, 0));
	}

	@Test(timeout = 60000)
	public void bestXLegWithItsRatioCellsClearedGivesTheDefaultRatiosToTheSavedSpec() throws Exception {
		final Session session = grantedSession();
		BEPTemplate template = new BEPTemplate("ES Brent");
		template.addLeg(new com.peltalor.tools.bep.templatemanager.TemplateLeg(template, session.getDataSource().getTradable("CME/ES/MAR27")));
		template.addLeg(new com.peltalor.tools.bep.templatemanager.TemplateLeg(template, session.getDataSource().getTradable("ICE/BRN/MAR27")));
		// an emptied ratio cell of the leg table gives its leg null, as the table model's setValueAt passes it
		template.getLegs().get(0).setVolumeRatio(null);
		template.getLegs().get(1).setPriceRatio(null);
		template.getLegs().get(1).setUsesImplied(null);
		BEPSpec spec = template.toSpec(); // what Save and Copy send
		BEPLegSpec es = spec.getLegsSpec().get(0), brent = spec.getLegsSpec().get(1);
		assertEquals(BEPLegSpec.DEFAULT_VOLUME_RATIO, es.getVolumeRatio());
		assertEquals(BEPLegSpec.DEFAULT_PRICE_RATIO, brent.getPriceRatio(), 0);
		assertEquals(BEPLegSpec.DEFAULT_IMPLIED_PRICE, brent.usesImplied());
	}

	@Test(timeout = 60000)
	public void prismLegWithItsRatioCellsClearedGivesTheDefaultRatiosToTheSavedSpec() throws Exception {
		final Session session = grantedSession();
		PrismTemplate template = new PrismTemplate("Calendar");
		com.peltalor.tools.prism.templatemanager.TemplateLeg leg = new com.peltalor.tools.prism.templatemanager.TemplateLeg(template, session.getDataSource().getTradable("CME/ES/MAR27"));
		// emptied Lots and Price Ratio cells give the leg null, as the leg table model's setValueAt passes it
		leg.setVolumeRatio(null);
		leg.setPriceRatio(null);
		com.peltalor.api.PrismStrategyLeg sent = leg.toPrismLeg(); // what Save sends
		assertEquals(1, sent.getVolumeRatio());
		assertEquals(1.0, sent.getPriceRatio(), 0);
	}

	@Test
	public void aLegBookThinnerThanTheVolumeSoughtGivesNoPrice() {
		// the PRISM looks up a shadow leg's price for its volume in the leg's book, here full at both levels
		PrismPriceHolder book = new PrismPriceHolder(2, 1, 1.0);
		book.setOfferDepth(0, 5, 100.0);
		book.setOfferDepth(1, 5, 101.0);
		assertEquals(10, book.getPriceFor(false, 10).volume);
		assertNull("more than the book holds has no price", book.getPriceFor(false, 11));
	}
}
