/*
 * Builds a window that shows the PRISM orders from the session's open-order list in two views: a
 * bar chart on top and a tree table below, with buttons for Stop, Amend and Pull All. The
 * constructor fills the action map first, then builds the components, then wires selection
 * listeners that keep chart and table pointing at the same top-level order. The map nodesByOrder
 * is the shared state. It pairs each displayed order with its top-level tree node, and
 * OrderUpdateListener keeps it in step with the tree model and the chart as the open-order list
 * changes. Price and order-property listeners only trigger repaints, and saveContent/loadContent
 * persist the table font and column layout in Preferences.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.TableStyler;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderNode;
import com.peltalor.tools.prism.ordermanager.tree.OrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.ParentOrderNode;
import com.peltalor.tools.prism.templatemanager.TemplateManagerWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;
import org.apache.log4j.Logger;

/**
 * Window pane whose content is built entirely in updateFrame. Its behaviour is driven by list,
 * price, property and selection listeners installed during construction.
 */
public class ManagerWindow extends JWTWindowPane {

	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	private static final long serialVersionUID = -1L;

	private static final String KEY_FONT_NAME = "fontName";

	private static final String KEY_FONT_SIZE = "fontSize";

	private static final String KEY_FONT_STYLE = "fontStyle";

	private static final String KEY_STATUS_TABLE_COLS = "STATUS_TABLE_COLUMNS";

	private static final String KEY_STATUS_TABLE_WIDTHS = "STATUS_TABLE_WIDTHS";

	/**
	 * Supplies every visible label, long name, tooltip, icon name and confirmation message, looked
	 * up by string keys that must exist in the bundle.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor."
			+ "generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger(TemplateManagerWindow.class);

	private JSplitPane orderSplitPane;

	private OrderBarChart orderGraph;

	private JPanel tablePanel;

	private JScrollPane tableScrollPane;

	private PrismStatusTable statusTable;

	private JComponent buttonPanel;

	private Map<String, BasicAction> actionsByName;

	private OrderManager orderManagerService;

	private ListModel orderListModel;

	private PrismPriceListener priceListener;

	private PrismOrderUpdateListener orderPropertyListener;

	/**
	 * Keys are the PrismOrders currently shown; each maps to its top-level table node. Every key
	 * has had the price and property listeners attached. The key set also serves as the order list
	 * for Pull All and as the baseline for detecting removed orders.
	 */
	private Map<Order, ParentOrderNode> nodesByOrder;

	/** {@inheritDoc} */
	@Override
	public String getHelpId() {
		return "PrismOrderManager";
	}

	/**
	 * Throws before building anything if the toolbar does not know the tool or hides it by
	 * default.
	 */
	public ManagerWindow() throws WindowException {
		final ToolDescriptor toolDescriptor = ToolBarModel.getInstance().findTool(
				"PrismOrderManager");
		if (toolDescriptor == null || !toolDescriptor.isVisibleByDefault()) {
			throw new WindowException("Prism Order Manager screen is not being supported");
		}
		final String imageName = bundle.getString("PrismOrderManager" + "_image");
		setIcon2(ImageLoader.loadImage(TemplateManagerWindow.class, imageName));
		setTitle(bundle.getString("PrismOrderManagerTitle"));

		// The open-order list is live. Later additions and removals arrive through
		// OrderUpdateListener rather than by re-reading it.
		orderManagerService = SessionContext.getSessionContext().getSession().getOrderManager();
		orderListModel = orderManagerService.getOpenOrders();
		nodesByOrder = new HashMap<Order, ParentOrderNode>();
		// Must run before updateFrame, because createButtonBar and the row selection listener look
		// actions up in actionsByName.
		notifyManager();

		// Both listeners must exist before updateFrame, which attaches them to each PrismOrder it
		// finds.
		priceListener = new PrismPriceListener();
		orderPropertyListener = new PrismOrderUpdateListener();
		final OrderUpdateListener orderListener = new OrderUpdateListener();
		orderListModel.addListDataListener(orderListener);
		updateFrame();
		// Added only after updateFrame, because orderGraph and statusTable are created there.
		orderGraph.addPropertyChangeListener(createSelectionChangeListener());
		statusTable.getSelectionModel().addListSelectionListener(createRowSelectionListener());

		setWindowSize(768, 450);
	}

	/**
	 * Builds the chart, the tree table, the font button, the split pane and the button bar, then
	 * loads the current orders into the chart. Nodes for existing orders are created here, while
	 * later orders go through intervalAdded.
	 */
	private void updateFrame() {
		orderGraph = new OrderBarChart();
		tablePanel = new JPanel(new BorderLayout());

		/*
		 * Create table and it's model
		 */
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("PRISM");

		// Only PrismOrder entries get a node and listeners. Any other order type in the open list
		// is ignored here and in the list listener.
		for (int i = 0; i < orderListModel.getSize(); i++) {
			final Order order = (Order) orderListModel.getElementAt(i);
			if (order instanceof PrismOrder) {
				((PrismOrder) order).getTradable().addStateListener(priceListener);
				((PrismOrder) order).addPropertyChangeListener(orderPropertyListener);

				final ParentOrderNode node = new ParentOrderNode((PrismOrder) order);
				rootNode.add(node);
				nodesByOrder.put(order, node);
			}
		}

		// The table's tree model wraps rootNode, whose direct children are the ParentOrderNodes.
		// The stop and selection code relies on that depth when walking up to the root.
		statusTable = new PrismStatusTable(new OrderTreeTableModel(rootNode));
		statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Custom look and feel for the table goes here
		TableStyler.applyStyle(statusTable);
		ColorfulTableHeaderGenerator.installHoverHighlight(statusTable.getTableHeader());

		/*
		 * Create a font change button
		 */
		final JButton fontChangeButton = new JButton(ProMarkGrid.FONT_ACTION_ICON);
		ButtonUtils.withToolBarIcon(fontChangeButton, fontChangeButton.getIcon());
		fontChangeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Defers the font dialog until the button's event handling has finished. A null
				// result means the dialog was cancelled, so the font is left unchanged.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						final Font selectedFont = FontChooser.chooseFont(ManagerWindow.this,
								statusTable.getFont());
						if (selectedFont != null) {
							statusTable.setFont(selectedFont);
							// Row height follows the font with 4 pixels of padding, so a 12-point
							// font gives 16-pixel rows. loadContent uses the same formula.
							statusTable.setRowHeight(selectedFont.getSize() + 4);
						}
					}
				});
			}
		});

		final Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 2, 2);
		fontChangeButton.setBorder(BorderFactory.createCompoundBorder(emptyBorder, fontChangeButton
				.getBorder()));

		final JPanel fontChangePanel = new JPanel(new BorderLayout());
		fontChangePanel.add(fontChangeButton, BorderLayout.EAST);
		tableScrollPane = new JScrollPane(statusTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePanel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("PrismOrderTableBorderTitle")));
		tablePanel.add(fontChangePanel, BorderLayout.NORTH);
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);

		/*
		 * Create the graph
		 */
		final JPanel graphPanel = new JPanel(new BorderLayout());
		graphPanel.add(orderGraph, BorderLayout.CENTER);
		final JComponent verticalTitle = new JComponent() {
			private static final long serialVersionUID = -1L;

			private final Font FONT = new JTextField().getFont().deriveFont(11f).deriveFont(
					Font.BOLD);

			@Override
			public void paintComponent(Graphics graphics) {
				int height = getHeight();

				// The title string is seven characters long, so nothing is painted when the strip
				// is shorter than 6 + 7 * 5 = 41 pixels.
				if (height < 6 + " ......".length() * 5) {
					return;
				}

				final Graphics2D g = (Graphics2D) graphics;
				g.setColor(Color.black);
				g.setFont(FONT);
				// Rotating by minus ninety degrees and shifting by the height makes text run
				// upward along the strip. The x offset of 6 becomes a distance from the bottom
				// edge.
				g.rotate(-Math.PI / 2);
				g.translate(-getHeight(), 0);
				// Short placeholder title when there is not enough room for the full one
				if (height < 120) {
					g.drawString("........ .. " + "......", 6, 12);
				} else {
					g.drawString(bundle.getString("PrismOrderGraphBorderTitle"), 6, 12);
				}
			}
		};
		// Zero preferred height lets BorderLayout.WEST stretch the strip to the panel's full
		// height while keeping it 20 pixels wide.
		verticalTitle.setPreferredSize(new Dimension(20, 0));
		graphPanel.add(verticalTitle, BorderLayout.WEST);

		/*
		 * Create and place the split pane
		 */
		orderSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graphPanel, tablePanel);
		orderSplitPane.setOneTouchExpandable(true);
		// A weight of 0.5 shares extra space equally between the chart and the table when the
		// window is resized.
		orderSplitPane.setResizeWeight(0.5);

		/*
		 * Create and place the button pane
		 */
		final String[] buttons = { "PrismOrderStop", "PrismOrderAmend", "PrismOrderManagerControlPullAll", };
		buttonPanel = createButtonBar(buttons, FlowLayout.RIGHT);

		getContainer().setLayout(new BorderLayout());
		getContainer().setLayout(new BorderLayout());
		getContainer().add(orderSplitPane, BorderLayout.CENTER);
		getContainer().add(buttonPanel, BorderLayout.SOUTH);

		orderSplitPane.setBorder(null);
		buttonPanel.setBorder(null);

		/*
		 * Place the orders onto the graph
		 */
		final List<Order> orders = new ArrayList<Order>(nodesByOrder.keySet());
		Collections.sort(orders, new PrismOrderComparator());
		for (int i = 0; i < orders.size(); ++i) {
			orderGraph.addOrder((PrismOrder) orders.get(i));
		}
	}

	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		return false;
	}

	/**
	 * GridLayout(1, 0) puts the buttons in one row of equal widths. The FlowLayout wrapper keeps
	 * that row at its preferred size, aligned by align. Null ids are skipped, and the Pull All
	 * button is named and registered with EventLogger.
	 */
	private JComponent createButtonBar(String[] order, int align) {
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
		for (String id : order) {
			if (id != null) {
				JButton button = new JButton(getAction(id));
				if (id.indexOf("PullAll") >= 0) {
					button.setName("PrismOrderManager.PullAll");
					EventLogger.getInstance().register(button);
				}
				buttonPanel.add(button);
			}
		}
		final JPanel panel = new JPanel(new FlowLayout(align));
		panel.add(buttonPanel);
		return panel;
	}

	private BasicAction getAction(String id) {
		return actionsByName.get(id);
	}

	/**
	 * Fills actionsByName with the three actions, keyed by the same ids used for the buttons and
	 * for getAction.
	 */
	private void notifyManager() {
		actionsByName = new HashMap<String, BasicAction>();

		actionsByName.put("PrismOrderStop", createStopAction());
		actionsByName.put("PrismOrderAmend", createAmendAction());
		actionsByName.put("PrismOrderManagerControlPullAll", createPullAllAction());
	}

	/**
	 * Stops the whole top-level order even when a child row is selected. The loop climbs parents
	 * until it reaches a node whose parent is the root. If nothing resolves to such a node, for
	 * example the root itself or a null node, selectedOrder stays null and nothing happens.
	 */
	private BasicAction createStopAction() {
		return new BasicAction(bundle.getString("PrismOrderStop"), bundle
				.getString("PrismOrderStopLong"), ImageLoader.loadImage(TemplateManagerWindow.class,
				bundle.getString("PrismOrderStopImage")), bundle.getString("PrismOrderStopTip")) {
			private static final long serialVersionUID = -1L;

			public void actionPerformed(ActionEvent ae) {
				int selectedRow = statusTable.getSelectedRow();
				DefaultMutableTreeNode orderNode = (DefaultMutableTreeNode) statusTable
						.getTreeNodeAt(selectedRow);

				final DefaultMutableTreeNode root = (DefaultMutableTreeNode) statusTable.getTree().getModel().getRoot();
				while (orderNode != null && orderNode != root && orderNode.getParent() != root) {
					orderNode = (DefaultMutableTreeNode) orderNode.getParent();
				}

				PrismOrder selectedOrder = null;
				if (orderNode != null && orderNode.getParent() == root) {
					selectedOrder = (PrismOrder) ((ParentOrderNode) orderNode).getOrder();
				}

				if (null != selectedOrder) {
					// The confirmation appears only when the trading settings enable it for this
					// index. The mouse-button setting for the same index places the pointer: 0
					// centres it, 1 puts it on Yes, 2 on No, and any other value leaves the
					// default.
					if (GUISettings.getTradingSettings().getDialogDisplay(3)) {
						final String message = bundle.getString("PrismOrderStopMessage");
						final DialogPane pane = new DialogPane(message, JOptionPane.INFORMATION_MESSAGE,
								JOptionPane.YES_NO_OPTION);
						switch (GUISettings.getTradingSettings().getMouseButton(3)) {
						case 0:
							pane.setMouseLocation(DialogPane.CENTER_MOUSE);
							break;
						case 1:
							pane.setMouseLocation(DialogPane.YES_BUTTON);
							break;
						case 2:
							pane.setMouseLocation(DialogPane.NO_BUTTON);
							break;
						}
						JDialog dialog = pane.createDialog(GuiUtils.getWindowAncestor(ManagerWindow.this),
								bundle.getString("OrderConfTitle"));
						dialog.setVisible(true);
						Object YoN = pane.getValue();
						// Closing the dialog leaves a null value. Anything other than Yes aborts
						// the stop.
						if (YoN == null || ((Integer) YoN).intValue() != JOptionPane.YES_OPTION) {
							return;
						}
					}

					try {
						// The stop goes through the handler registered for the order's type. An
						// OrderException is only logged, and the order stays in the table until
						// the list reports its removal.
						orderManagerService.getOrderTypeHandler(selectedOrder.getOrderType()).stop(selectedOrder);
					} catch (OrderException e) {
						logger.error("error", e);
					}
				}
			}
		};
	}

	private BasicAction createAmendAction() {
		return new BasicAction(bundle.getString("PrismOrderAmend"), bundle
				.getString("PrismOrderAmendLong"), ImageLoader.loadImage(TemplateManagerWindow.class,
				bundle.getString("PrismOrderAmendImage")), bundle.getString("PrismOrderAmendTip")) {
			private static final long serialVersionUID = -1L;

			public void actionPerformed(ActionEvent ae) {
				final int selectedRow = statusTable.getSelectedRow();
				// Unlike Stop, Amend acts on the order of the exact selected node, so a child row
				// amends that child's order. Any exception from the amend provider is logged and
				// swallowed.
				final OrderTreeNode node = (OrderTreeNode) statusTable.getTreeNodeAt(selectedRow);
				if (node == null) {
					return;
				}
				Order toAmend = node.getOrder();

				try {
					AmendAction amendProvider = AmendActionProvider.getAmendAction();
					amendProvider.amend(toAmend, ManagerWindow.this);
				} catch (Exception e) {
					logger.error("Error creating the amend ticket", e);
				}
			}
		};
	}

	/**
	 * Cancels every order in nodesByOrder in a single call. The confirmation follows the same
	 * setting pattern as Stop, using index 4.
	 */
	private BasicAction createPullAllAction() {
		return new BasicAction(bundle.getString("PrismOrderManagerControlPullAll"), bundle
				.getString("PrismOrderManagerControlPullAllLong"), ImageLoader.loadImage(
				TemplateManagerWindow.class, bundle.getString("PrismOrderManagerControlPullAllImage")),
				bundle.getString("PrismOrderManagerControlPullAllTip")) {
			private static final long serialVersionUID = -1L;

			public void actionPerformed(ActionEvent ae) {
				if (GUISettings.getTradingSettings().getDialogDisplay(4)) {
					final String message = bundle.getString("PrismOrderManagerControlPullAllMessage");
					final DialogPane pane = new DialogPane(message, JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.YES_NO_OPTION);
					switch (GUISettings.getTradingSettings().getMouseButton(4)) {
					case 0:
						pane.setMouseLocation(DialogPane.CENTER_MOUSE);
						break;
					case 1:
						pane.setMouseLocation(DialogPane.YES_BUTTON);
						break;
					case 2:
						pane.setMouseLocation(DialogPane.NO_BUTTON);
						break;
					}
					JDialog dialog = pane.createDialog(GuiUtils.getWindowAncestor(ManagerWindow.this),
							bundle.getString("OrderConfTitle"));
					dialog.setVisible(true);
					Object YoN = pane.getValue();
					if (YoN == null || ((Integer) YoN).intValue() != JOptionPane.YES_OPTION) {
						return;
					}
				}

				try {
					List orders = new ArrayList(nodesByOrder.keySet());
					// With no orders it returns before the record is built, because the record
					// needs an order to start from.
					if (orders.isEmpty()) {
						return;
					}
					// The record is built from the first element of a HashMap key copy, so which
					// order it takes is not fixed.
					final MiFID2Record mifid2RTS6Data = new MiFID2Record((Order) orders.get(0));
					orderManagerService.cancelOrders(orders, false, mifid2RTS6Data);
				} catch (OrderException e) {
					logger.info("Could not pull all orders: ", e);
				}
			}

		};
	}

	/**
	 * The chart reports a selected order under "selection_change". Its node is fetched from the
	 * map, and the table is asked to show it; an order missing from the map yields a null node.
	 */
	private PropertyChangeListener createSelectionChangeListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("selection_change")) {
					ParentOrderNode node = nodesByOrder.get(evt.getNewValue());
					statusTable.showNode(node);
				}
			}
		};
	}

	/**
	 * Intermediate drag events are ignored. The Amend action is enabled for parent rows and, for
	 * OrderNode rows, only when the node is not principal; it is disabled otherwise. The code then
	 * climbs to the top-level node and selects that order in the chart.
	 */
	private ListSelectionListener createRowSelectionListener() {
		return new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) statusTable
						.getTreeNodeAt(statusTable.getSelectedRow());
				BasicAction amendAction = getAction("PrismOrderAmend");
				if (node instanceof ParentOrderNode) {
					amendAction.setEnabled(true);
				} else if (node instanceof OrderNode) {
					amendAction.setEnabled(!((OrderNode) node).isPrincipal());
				} else {
					amendAction.setEnabled(false);
				}

				final DefaultMutableTreeNode root = (DefaultMutableTreeNode) statusTable.getTree().getModel().getRoot();
				while (node != null && node != root && node.getParent() != root) {
					node = (DefaultMutableTreeNode) node.getParent();
				}

				if (null != node && node.getParent() == root) {
					PrismOrder order = (PrismOrder) ((ParentOrderNode) node).getOrder();
					orderGraph.selectOrder(order);
				}
			}
		};
	}

	/**
	 * Keeps nodesByOrder, the tree model and the chart in step with the open-order list, and
	 * attaches or detaches the price and property listeners as orders arrive and leave.
	 */
	private class OrderUpdateListener implements ListDataListener {

		public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

		public void intervalAdded(ListDataEvent e) {
			// Both indices are inclusive, so an event with index0 3 and index1 4 processes two
			// entries.
			int from = e.getIndex0();
			int to = e.getIndex1();
			for (int i = from; i <= to; i++) {
				final Order order = (Order) orderListModel.getElementAt(i);
				if (!(order instanceof PrismOrder)) {
					continue;
				}
				// Skipping known orders keeps listeners from being attached twice. It also makes
				// the contentsChanged rescan harmless for orders already shown.
				if (nodesByOrder.containsKey(order)) {
					continue;
				}

				PrismOrder strategy = (PrismOrder) order;
				strategy.getTradable().addStateListener(priceListener);
				strategy.addPropertyChangeListener(orderPropertyListener);
				orderGraph.addOrder(strategy);
				ParentOrderNode newNode = new ParentOrderNode(strategy);
				nodesByOrder.put(strategy, newNode);
				OrderTreeTableModel model = (OrderTreeTableModel) statusTable.getTree().getModel();
				model.addOrder(newNode);
				// When this is the only top-level node, the first order to appear is selected
				// automatically in both the chart and the table.
				if (model.getChildCount(model.getRoot()) == 1) {
					orderGraph.selectOrder(strategy);
					statusTable.showNode(newNode);
				}

			}
		}

		/**
		 * The event indices are not used, because removed entries are no longer in the list.
		 * Instead, the current PrismOrders are collected and subtracted from the known keys: known
		 * {A, B, C} and open {A, C} leaves B to be removed.
		 */
		public void intervalRemoved(ListDataEvent e) {
			List<PrismOrder> openOrders = new Vector<PrismOrder>();
			final int count = orderListModel.getSize();
			for (int i = 0; i < count; i++) {
				Order order = (Order) orderListModel.getElementAt(i);
				if (order instanceof PrismOrder) {
					openOrders.add((PrismOrder) order);
				}
			}
			List<PrismOrder> removedOrders = ListUtils.subtract((ArrayList) new ArrayList<Order>(
					nodesByOrder.keySet()).clone(), openOrders);
			for (PrismOrder order : removedOrders) {
				// Listeners are detached before the node is dropped, so a removed order no longer
				// triggers repaints or child rebuilds.
				order.getTradable().removeStateListener(priceListener);
				order.removePropertyChangeListener(orderPropertyListener);
				ParentOrderNode nodeToRemove = nodesByOrder.remove(order);

				OrderTreeTableModel model = (OrderTreeTableModel) statusTable.getTree().getModel();
				model.removeOrder(nodeToRemove);

				orderGraph.removeOrder(order);
			}
		}

		/**
		 * A contents change gives no hint of what changed, so new entries in the event range are
		 * added first and then a full removal diff runs.
		 */
		public void contentsChanged(ListDataEvent e) {
			intervalAdded(e);
			intervalRemoved(e);
		}

	}

	/**
	 * Repaints the table and chart on any price change of a shown order's tradable, because
	 * displayed values depend on prices.
	 */
	private class PrismPriceListener implements PriceChangeListener {

		public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

		public void priceChange(PriceEvent evt) {
			// updateFrame attaches this listener before statusTable is created, so an early event
			// can find the table still null.
			if (statusTable == null) {
				return;
			}
			statusTable.invalidate();
			statusTable.repaint();
			orderGraph.invalidate();
			orderGraph.repaint();
		}
	}

	private class PrismOrderUpdateListener implements PropertyChangeListener {
		public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

		public void propertyChange(PropertyChangeEvent evt) {
			final PrismOrder strategy = (PrismOrder) evt.getSource();
			if (strategy == null) {
				return;
			}
			// A "subObjects" change rebuilds the child rows of that order's node through the tree
			// model. Every property change, of any name, triggers a repaint.
			if ("subObjects".equals(evt.getPropertyName())) {
				final ParentOrderNode node = nodesByOrder.get(strategy);
				if (node != null) {
					node.updateChildren((OrderTreeTableModel) statusTable.getTree().getModel());
				}
			}
			statusTable.invalidate();
			statusTable.repaint();
			orderGraph.invalidate();
			orderGraph.repaint();
		}
	}

	/**
	 * Sorts PrismOrders by ascending sequence number. Comparing the longs explicitly avoids the
	 * overflow that subtracting them and casting to int could cause.
	 */
	private class PrismOrderComparator implements Comparator {
		public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

		public int compare(Object o1, Object o2) {
			PrismOrder ps1 = (PrismOrder) o1;
			PrismOrder ps2 = (PrismOrder) o2;
			final long seq1 = ps1.getOrderInfo().getSequence();
			final long seq2 = ps2.getOrderInfo().getSequence();
			return seq1 == seq2 ? 0 : (seq1 < seq2 ? -1 : 1);
		}
	}

	/**
	 * Stores the font name, size and style, plus column order and widths as space-separated
	 * integers, for example "2 0 1 " and "80 120 60 ".
	 */
	@Override
	protected void saveContent(final Preferences node) throws BackingStoreException {
		super.saveContent(node);
		node.put(KEY_FONT_NAME, statusTable.getFont().getName());
		node.putInt(KEY_FONT_SIZE, statusTable.getFont().getSize());
		node.putInt(KEY_FONT_STYLE, statusTable.getFont().getStyle());

		final TableColumnModelMemento tableColumns = TableColumnModelMemento.capture(statusTable);
		final StringBuffer colsBuff = new StringBuffer();
		for (int z : tableColumns.columns) {
			colsBuff.append(z).append(" ");
		}
		node.put(KEY_STATUS_TABLE_COLS, colsBuff.toString());
		final StringBuffer widthBuff = new StringBuffer();
		// Widths are written for as many entries as there are columns, so both strings hold the
		// same token count for loadContent.
		for (int i = 0; i < tableColumns.columns.length; i++) {
			widthBuff.append(tableColumns.widths[i]).append(" ");
		}
		node.put(KEY_STATUS_TABLE_WIDTHS, widthBuff.toString());
	}

	@Override
	protected void loadContent(final Preferences node) throws BackingStoreException {
		super.loadContent(node);

		// With nothing saved, the defaults give a plain 12-point Dialog font.
		final String fontName = node.get(KEY_FONT_NAME, "Dialog");
		final int fontSize = node.getInt(KEY_FONT_SIZE, 12);
		final int fontStyle = node.getInt(KEY_FONT_STYLE, Font.PLAIN);
		final Font font = new Font(fontName, fontStyle, fontSize);
		statusTable.setFont(font);
		statusTable.setRowHeight(font.getSize() + 4);

		final StringTokenizer columns = new StringTokenizer(node.get(KEY_STATUS_TABLE_COLS, ""));
		final StringTokenizer widths = new StringTokenizer(node.get(KEY_STATUS_TABLE_WIDTHS, ""));
		// The column string sets the count, and widths are read in step with it. A missing or
		// non-numeric token throws NoSuchElementException or NumberFormatException. With nothing
		// saved, both arrays are empty before restore is called.
		int count = columns.countTokens();
		int cols[] = new int[count];
		int wids[] = new int[count];
		for (int i = 0; i < count; i++) {
			cols[i] = Integer.parseInt(columns.nextToken());
			wids[i] = Integer.parseInt(widths.nextToken());
		}
		final TableColumnModelMemento tableColumns = new TableColumnModelMemento(cols, wids);
		TableColumnModelMemento.restore(statusTable, tableColumns);

	}
}
