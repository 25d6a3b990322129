package com.peltalor.generalgui.filtering;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.Tradable.Type;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.selector.BaseParentTreeNode;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.ExchangeNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode.Status;
import com.peltalor.generalgui.ui.selector.SelectorPanel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TPCommodityNode;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;
import com.peltalor.generalgui.ui.selector.TPOptionsNode;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel is used to display the tree of tradables to choose from when
 * filtering Trades.
 */
@SuppressWarnings("serial")
public class TreeFilterPanel extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 5047497148619151021L;
	private JTree tree;
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Sizes are larger when display scaling is on so the dialog keeps room for the scaled fonts.
	 */
	private static final Dimension FRAME_SIZE = DisplayScaling.is4KDisplay() ? new Dimension(350, 450) : new Dimension(200, 275);
	private SelectorPanel selectorPanel;
	private TreeFilter filter;
	private Set<Tradable> selectedTradables = new HashSet<Tradable>();
	private Set<Market> selectedCommodities = new HashSet<Market>();
	private Set<Exchange> selectedExchanges = new HashSet<Exchange>();
	private JButton okButton = new JButton(BUNDLE.getString("OK"));
	private TradableListTransferable transferable = new TradableListTransferable();
	private final ActionListener closeListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The filter is applied before the dialog is hidden, so closing always commits the
			// current selection.
			applyFilter();

			JDialog dialog = filter.getDialog();
			if (dialog != null) {
				dialog.setVisible(false);
			}
		}
	};

	public TreeFilterPanel(TreeFilter filter, SelectorTreeModel.SelectorType selectorType) {
		// create a SelectorPanel so we can get a copy of the
		// SelectorTreeModel
		selectorPanel = new SelectorPanel(true, selectorType, new boolean[] { true });

		// remove the selector's own mouse and drag listeners from the tree
		removeTreeListeners();
		initTree(filter);
	}

	private void removeTreeListeners() {
		// remove the mouse listeners from the tree
		MouseListener[] mouseListeners = selectorPanel.getTree().getMouseListeners();
		if (mouseListeners != null) {
			for (MouseListener m : mouseListeners) {
				selectorPanel.getTree().removeMouseListener(m);
			}
		}

		MouseMotionListener[] mouseMotionListeners = selectorPanel.getTree().getMouseMotionListeners();
		if (mouseMotionListeners != null) {
			for (MouseMotionListener m : mouseMotionListeners) {
				selectorPanel.getTree().removeMouseMotionListener(m);
			}
		}
		// Removing the selector's own listeners leaves only the checkbox editor reacting to
		// clicks, so a click toggles a checkbox instead of starting a drag or the selector's own
		// handling.
		selectorPanel.getDragGestureRecognizer().removeDragGestureListener(selectorPanel);
	}

	private void initTree(TreeFilter filter) {
		setPreferredSize(FRAME_SIZE);
		this.filter = filter;
		this.filter.addPropertyChangeListener(this);

		TreeModel model = selectorPanel.getTree().getModel();

		tree = selectorPanel.getTree();
		// A basic UI is installed so the checkbox renderer and editor below take effect on a
		// shared tree whose look and feel may differ.
		tree.setUI(new BasicTreeUI());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
		CheckBoxNodeEditor editor = new CheckBoxNodeEditor();

		tree.setCellRenderer(renderer);
		tree.setCellEditor(editor);
		tree.setEditable(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		JScrollPane scroller = new JScrollPane(tree);
		scroller.setOpaque(false);
		scroller.getViewport().setOpaque(false);

		setLayout(new BorderLayout());
		this.add(scroller, BorderLayout.CENTER);
		// This listener must be added before selectFromFilter runs, because markSelected fires
		// nodeChanged and this listener derives parent states and the selected sets from those
		// events.
		model.addTreeModelListener(new CheckBoxStatusUpdateListener());

		// Select nodes based on the filter
		selectFromFilter();

		// Add a listener to the filter class so that if any external actions
		// cause changes to the tree, the changes get captured.
		addFilterListener(model);
	}

	private void addFilterListener(final TreeModel model) {
		// Registration is deferred to the event queue so the node changes fired by
		// selectFromFilter during construction are not delivered to the filter.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.addTreeModelListener(filter);
			}
		});
	}

	private void selectFromFilter() {
		// Select commodity nodes
		for (Market m : filter.getCommodities2()) {
			PatsTreeNode exchangeNode = findExchangeNode((PatsTreeNode) tree.getModel().getRoot(),
					m.getExchange());
			if (exchangeNode != null) {
				// TradingPro trees place commodity nodes under futures and options groups, so a
				// different search is used for them.
				BaseParentTreeNode mktNode = Branding.isTradingProStyleEnabled() ? findTpCommodityNode(
						exchangeNode, m) : findCommodityNode(exchangeNode, m);
				if (mktNode != null) {
					markSelected(mktNode);
				}
			}
		}

		// Now select tradable nodes
		for (Tradable t : filter.getTradables()) {
			PatsTreeNode exchangeNode = findExchangeNode((PatsTreeNode) tree.getModel().getRoot(),
					t.getExchange());
			if (exchangeNode != null) {
				BaseParentTreeNode mktNode = Branding.isTradingProStyleEnabled() ? findTpCommodityNode(
						exchangeNode, t.getCommodity2()) : findCommodityNode(exchangeNode,
						t.getCommodity2());
				if (mktNode != null) {
					selectTradables(mktNode, t);
				}
			}
		}
	}

	/**
	 * Find and return the appropriate ExchangeNode in the tree.
	 * 
	 * @param parent
	 *            - PatsTreeNode to search for the exchange node child.
	 * @param e
	 *            - Exchange we are searching for.
	 * @return ExchangeNode
	 */
	private PatsTreeNode findExchangeNode(PatsTreeNode parent, Exchange e) {

		Enumeration<?> subTree = parent.children();
		for (; subTree != null && subTree.hasMoreElements();) {
			PatsTreeNode node = (PatsTreeNode) subTree.nextElement();
			if (node instanceof ExchangeNode) {
				ExchangeNode eNode = (ExchangeNode) node;
				if (eNode.getExchange().equals(e)) {
					return eNode;
				}
			} else if (node instanceof TPExchangeNode) {
				TPExchangeNode eNode = (TPExchangeNode) node;
				if (eNode.getExchange().equals(e)) {
					return eNode;
				}
			}
		}
		return null;
	}

	/**
	 * Find and return the appropriate CommodityNode in the tree.
	 * 
	 * @param parent
	 *            - Parent node to search for the commodity node child.
	 * @param m
	 *            - Market we are searching for.
	 * @return CommodityNode
	 */
	private CommodityNode findCommodityNode(PatsTreeNode parent, Market m) {
		Enumeration<?> subTree = parent.children();
		for (; subTree != null && subTree.hasMoreElements();) {
			PatsTreeNode node = (PatsTreeNode) subTree.nextElement();
			if (node instanceof CommodityNode) {
				CommodityNode mNode = (CommodityNode) node;
				if (mNode.getCommodity().equals(m)) {
					// Load the children of the CommodityNode
					visitChildren(mNode);
					return mNode;
				}
			}
		}
		return null;
	}

	/**
	 * Find and return the appropriate TPCommodityNode in the tree.
	 * 
	 * The commodity is searched for beneath the Futures and Options children
	 * of the given node.
	 * 
	 * @param parent
	 *            - Parent node to search for the commodity node child.
	 * @param m
	 *            - Market we are searching for.
	 * @return CommodityNode
	 */
	private TPCommodityNode findTpCommodityNode(PatsTreeNode parent, Market m) {

		Enumeration<?> subTree = parent.children();
		for (; subTree != null && subTree.hasMoreElements();) {
			PatsTreeNode node = (PatsTreeNode) subTree.nextElement();
			if (node instanceof TPFuturesNode) {
				Enumeration<?> subSubTree = node.children();
				for (; subSubTree != null && subSubTree.hasMoreElements();) {
					// Every child of a futures or options group is assumed to be a
					// TPCommodityNode; any other child type would make this cast fail.
					TPCommodityNode mNode = (TPCommodityNode) subSubTree.nextElement();
					if (mNode.getCommodity().equals(m)) {
						// Load the children of the CommodityNode
						visitChildren(mNode);
						return mNode;
					}
				}
			}
			if (node instanceof TPOptionsNode) {
				Enumeration<?> subSubTree = node.children();
				for (; subSubTree != null && subSubTree.hasMoreElements();) {
					TPCommodityNode mNode = (TPCommodityNode) subSubTree.nextElement();
					if (mNode.getCommodity().equals(m)) {
						// Load the children of the CommodityNode
						visitChildren(mNode);
						return mNode;
					}
				}
			}
		}
		return null;
	}

	private void selectTradables(PatsTreeNode parent, Tradable tradableInQuestion) {
		Enumeration<?> subTree = parent.children();
		for (; subTree != null && subTree.hasMoreElements();) {
			PatsTreeNode node = (PatsTreeNode) subTree.nextElement();
			// Leaves carry tradables and are matched directly; inner nodes are searched
			// recursively for every leaf that holds the tradable.
			if (node.isLeaf()) {
				node.importTradables(transferable);
				@SuppressWarnings("unchecked")
				List<Tradable> tradables = transferable.getTradables();
				if (tradables.contains(tradableInQuestion)) {
					markSelected(node);
				}
				// The list is cleared because the transferable is shared; otherwise tradables from
				// this leaf would be matched against the next one.
				if (tradables != null) {
					tradables.clear();
				}
			} else {
				visitChildren(node);
				selectTradables(node, tradableInQuestion);
			}
		}
	}

	/**
	 * All three sets are handed over before the filter is applied so it sees one consistent
	 * selection.
	 */
	public void applyFilter() {
		filter.setTradables(selectedTradables);
		filter.setCommodities(selectedCommodities);
		filter.setExchanges(selectedExchanges);
		filter.applyFilter();
	}

	private void syncChildTradables(PatsTreeNode parentNode) {
		Enumeration<?> childEnum = parentNode.children();
		if (parentNode.isLeaf()) {
			syncNodeTradables(parentNode);
		} else {
			for (; childEnum != null && childEnum.hasMoreElements();) {
				PatsTreeNode sub = (PatsTreeNode) childEnum.nextElement();
				syncNodeTradables(sub);
				syncChildTradables(sub);
			}
		}
	}

	private void syncNodeTradables(PatsTreeNode parentNode) {
		parentNode.importTradables(transferable);
		@SuppressWarnings("unchecked")
		List<Tradable> tradables = transferable.getTradables();
		// Adding here makes sure that the underlying set is also added
		if (parentNode.getStatus() != Status.DESELECTED) {
			selectedTradables.addAll(tradables);
		} else {
			for (Tradable t : tradables) {
				selectedTradables.remove(t);
			}
		}
		// The transferable is shared across calls, so its list is cleared after each use to keep
		// tradables from one node out of the next.
		if (tradables != null) {
			tradables.clear();
		}
	}

	/**
	 * This inner class extends JCheckBox and is used as the GUI representation
	 * of the indeterminate state.
	 */
	class TriStateCheckBox extends JCheckBox {

		private Icon currentIcon = null;

		public TriStateCheckBox() {
			super();
		}

		@Override
		public void updateUI() {
			// The old icon is cleared before the look and feel is reapplied, then the
			// indeterminate icon is restored on the event queue once the update has finished.
			currentIcon = getIcon();
			setIcon(null);
			super.updateUI();
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (currentIcon != null) {
						setIcon(new IndeterminateIcon());
					}
					setOpaque(false);
				}
			});
		}
	}

	/**
	 * An icon for the tristate checkbox.
	 */
	class IndeterminateIcon implements Icon {

		int size = 13;

		public IndeterminateIcon() {

		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(MetalLookAndFeel.getControlShadow());
			g.drawRect(x, y, size - 1, size - 1);
			drawCheck(g, x, y);
		}

		private void drawCheck(Graphics g, int x, int y) {
			// Size is 13 pixels, so the bar is 2 by 5 and the two lines run from (9,3) to (5,7)
			// and from (9,4) to (5,8), relative to the icon origin.
			g.fillRect(x + 3, y + 5, 2, size - 8);
			g.drawLine(x + (size - 4), y + 3, x + 5, y + (size - 6));
			g.drawLine(x + (size - 4), y + 4, x + 5, y + (size - 5));
		}

		@Override
		public int getIconWidth() {
			return size;
		}

		@Override
		public int getIconHeight() {
			return size;
		}
	}

	/**
	 * This inner class prevides a means for rendering a JCheckBox inside a
	 * JTree.
	 */
	class CheckBoxNodeRenderer extends TriStateCheckBox implements TreeCellRenderer {

		public CheckBoxNodeRenderer() {
			super();
			setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Sets the text and font
			setEnabled(tree.isEnabled());
			setFont(tree.getFont());

			setText(tree.convertValueToText(value, isSelected, expanded, leaf, row, hasFocus));

			if (value instanceof PatsTreeNode) {
				PatsTreeNode tnode = (PatsTreeNode) value;
				// Only INDETERMINATE gets the custom icon; the other states fall back to the
				// normal checkbox icon with the selected flag set.
				if (tnode.getStatus() == PatsTreeNode.Status.INDETERMINATE) {
					setIcon(new IndeterminateIcon());
				} else {
					setIcon(null);
				}
				setSelected((tnode.getStatus() == PatsTreeNode.Status.SELECTED));
			}

			return this;
		}

		@Override
		public void updateUI() {
			super.updateUI();
		}
	}

	/**
	 * This inner class is used as the TreeCellEditor in the tree. This class
	 * listens to mouse clicks and action events so that the user can toggle
	 * the selected state of the tree.
	 * 
	 */
	class CheckBoxNodeEditor extends TriStateCheckBox implements TreeCellEditor {

		private PatsTreeNode tmpTreeNode = null;

		public CheckBoxNodeEditor() {
			super();
			// Listen to the checkbox
			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();

					// update the filter
					TreeModel model = selectorPanel.getTree().getModel();
					// The filter is detached from the model while applying, so the status changes
					// made by this click do not reach it as tree events; it is re-attached later
					// on the event queue.
					model.removeTreeModelListener(filter);
					applyFilter();
					addFilterListener(model);
				}
			});
			setOpaque(false);
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row) {
			if ((value != null) && (value instanceof PatsTreeNode)) {
				tmpTreeNode = (PatsTreeNode) value;
				setEnabled(tree.isEnabled());
				setFont(tree.getFont());

				if (tmpTreeNode.getStatus() == PatsTreeNode.Status.INDETERMINATE) {
					setIcon(new IndeterminateIcon());
				} else {
					setIcon(null);
				}

				setText(tree.convertValueToText(value, selected, expanded, leaf, row, selected));

				setSelected(tmpTreeNode.getStatus() == PatsTreeNode.Status.SELECTED);
			}

			return this;
		}

		@Override
		public Object getCellEditorValue() {
			// Committing an edit writes the checkbox state back into the node; an indeterminate
			// node clicked this way becomes SELECTED or DESELECTED.
			if (this.isSelected()) {
				tmpTreeNode.setStatus(Status.SELECTED);
			} else {
				tmpTreeNode.setStatus(Status.DESELECTED);
			}
			return tmpTreeNode;
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			if (event != null && event instanceof MouseEvent && event.getSource() instanceof JTree) {
				MouseEvent mEvent = (MouseEvent) event;
				JTree tree = (JTree) event.getSource();

				// A click outside any row gives no path and no bounds, so nothing is edited.
				TreePath path = tree.getPathForLocation(mEvent.getX(), mEvent.getY());
				Rectangle rect = tree.getPathBounds(path);
				if (rect == null) {
					return false;
				}

				// Adjust the bounding box to only fall within the checkbox's
				// preferred width.
				Dimension sz = getPreferredSize();
				rect.setSize(new Dimension(sz.width, rect.height));

				return rect.contains(mEvent.getX(), mEvent.getY());
			}

			return false;
		}

		@Override
		public void updateUI() {
			super.updateUI();
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			listenerList.add(CellEditorListener.class, l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			listenerList.remove(CellEditorListener.class, l);
		}

		/**
		 * Notify all listeners that have registered interest for notification
		 * on this event type.
		 */
		protected void fireEditingStopped() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == CellEditorListener.class) {
					// Lazily create the event:
					if (changeEvent == null) {
						changeEvent = new ChangeEvent(this);
					}
					((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
				}
			}
		}

		/**
		 * Notify all listeners that have registered interest for notification
		 * on this event type.
		 */
		protected void fireEditingCanceled() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == CellEditorListener.class) {
					// Lazily create the event:
					if (changeEvent == null) {
						changeEvent = new ChangeEvent(this);
					}
					((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
				}
			}
		}

	}

	/**
	 * The check box status update listener for the tree.
	 * 
	 */
	class CheckBoxStatusUpdateListener implements TreeModelListener {

		private boolean adjusting = false;

		public CheckBoxStatusUpdateListener() {
		}

		/**
		 * called from the check box editor to indicate that the user has
		 * clicked the check box
		 */
		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			// Guards against re-entry: the walk below calls nodeChanged and setStatus, which fire
			// treeNodesChanged on this same model while the first event is still being handled.
			if (adjusting) {
				return;
			}
			adjusting = true;
			TreePath treePath = e.getTreePath();

			// The check box that was changed.
			Object changedChild[] = e.getChildren();

			DefaultTreeModel model = (DefaultTreeModel) e.getSource();

			// Only single-node changes are handled; events carrying several or no children are
			// ignored, and the adjusting flag must be reset before returning or every later event
			// would be skipped.
			if (((changedChild == null) || (changedChild.length != 1))) {
				adjusting = false;
				return;
			}

			// The node we just checked or unchecked.
			PatsTreeNode justChangedNode = (PatsTreeNode) changedChild[0];

			PatsTreeNode changedTreeNode = (PatsTreeNode) treePath.getLastPathComponent();

			// scan through every tree node in the path up to the root.
			for (; changedTreeNode != null;) {
				// update the status (indeterminate, deselected, selected) for
				// the parents
				updateParentStatus(changedTreeNode);
				updateFilterState(changedTreeNode);
				// get the parent
				PatsTreeNode parent = (PatsTreeNode) changedTreeNode.getParent();
				if (parent == null) {
					break;
				}
				changedTreeNode = parent;
			}
			// notify the model that the top node changed.
			model.nodeChanged(changedTreeNode);

			// now recursively apply the updates (selected, deselected) to
			// the children of the node we changed.
			refreshNode(model, justChangedNode);
			adjusting = false;
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
		}

	}

	private void refreshNode(DefaultTreeModel treeModel, PatsTreeNode node) {
		Status selectOption = node.getStatus();
		setStatusRecursive(node, selectOption);
		treeModel.nodeChanged(node);
		syncChildTradables(node);
	}

	/**
	 * Select a node, apply the filter, which is what you get when you click on
	 * the node. It comes in handy when you want to select a node
	 * programmatically.
	 * 
	 * @param node
	 *            which will be selected.
	 */
	public void selectAndApply(PatsTreeNode node) {
		markSelected(node);
		applyFilter();
	}

	private void markSelected(PatsTreeNode node) {
		node.setStatus(Status.SELECTED);
		((DefaultTreeModel) selectorPanel.getTree().getModel()).nodeChanged(node);
	}

	private void updateParentStatus(PatsTreeNode changedTreeNode) {
		// update the parent status
		int selected = 0;
		int indeterminate = 0;
		Enumeration<?> children = changedTreeNode.children();

		// Stops at the first indeterminate child, since one such child makes the parent
		// indeterminate whatever the others are.
		for (; children.hasMoreElements();) {
			PatsTreeNode treeNode = (PatsTreeNode) children.nextElement();
			if (treeNode.getStatus() == PatsTreeNode.Status.INDETERMINATE) {
				indeterminate++;
				break;
			}
			if (treeNode.getStatus() == PatsTreeNode.Status.SELECTED) {
				selected++;
			}
		}

		// update the status of the changed node depending on what status the
		// nodes children are currently in.
		if (indeterminate > 0) {
			changedTreeNode.setStatus(PatsTreeNode.Status.INDETERMINATE);
		} else {
			if (selected == 0) {
				changedTreeNode.setStatus(PatsTreeNode.Status.DESELECTED);
			} else if (selected == changedTreeNode.getChildCount()) {
				changedTreeNode.setStatus(PatsTreeNode.Status.SELECTED);
			} else {
				changedTreeNode.setStatus(PatsTreeNode.Status.INDETERMINATE);
			}
		}
	}

	private void updateFilterState(PatsTreeNode changedTreeNode) {
		if (Branding.isTradingProStyleEnabled()) {
			updateTpFilterState(changedTreeNode);
		} else {

			// Update the selections in the filter, add or delete from
			// respective data sets
			Status status = changedTreeNode.getStatus();
			if (status != PatsTreeNode.Status.DESELECTED) {
				if (changedTreeNode instanceof ExchangeNode) {
					ExchangeNode eNode = (ExchangeNode) changedTreeNode;
					// Verify that we've indicated that all commodities
					// beneath this Exchange must have to be selected too
					visitChildren(eNode);
					selectedExchanges.add(eNode.getExchange());
				} else if (changedTreeNode instanceof CommodityNode) {
					CommodityNode mNode = (CommodityNode) changedTreeNode;
					// Verify that we've indicated that all tradables
					// beneath this Commodities must have to be selected too
					visitChildren(mNode);
					Market m = mNode.getCommodity();
					selectedCommodities.remove(m);
					// The commodity is always removed first and re-added only when fully SELECTED,
					// so an INDETERMINATE commodity stays out of selectedCommodities and its
					// tradables are filtered one by one.
					if (status == PatsTreeNode.Status.SELECTED) {
						// Remove before adding so the filter is registered
						// only once
						m.getModelByType(Type.STRATEGY).removeListDataListener(filter);
						m.getModelByType(Type.STRATEGY).addListDataListener(filter);
						selectedCommodities.add(m);
					}
				}
			} else {
				if (changedTreeNode instanceof ExchangeNode) {
					ExchangeNode eNode = (ExchangeNode) changedTreeNode;
					selectedExchanges.remove(eNode.getExchange());
				} else if (changedTreeNode instanceof CommodityNode) {
					CommodityNode mNode = (CommodityNode) changedTreeNode;
					Market m = mNode.getCommodity();
					m.getModelByType(Type.STRATEGY).removeListDataListener(filter);
					selectedCommodities.remove(m);
				}
			}
		}
	}

	private void updateTpFilterState(PatsTreeNode changedTreeNode) {
		// Update the selections in the filter, add or delete from respective
		// data sets
		Status status = changedTreeNode.getStatus();
		if (status != PatsTreeNode.Status.DESELECTED) {
			if (changedTreeNode instanceof TPExchangeNode) {
				TPExchangeNode eNode = (TPExchangeNode) changedTreeNode;
				// Verify that we've indicated that all commodities beneath this
				// Exchange must have to be selected too
				visitChildren(eNode);
				selectedExchanges.add(eNode.getExchange());
			} else if (changedTreeNode instanceof TPCommodityNode) {
				TPCommodityNode mNode = (TPCommodityNode) changedTreeNode;
				// Verify that we've indicated that all tradables beneath this
				// Commodities must have to be selected too
				visitChildren(mNode);
				Market m = mNode.getCommodity();
				selectedCommodities.remove(m);
				// Same rule as the non-TradingPro branch: only a fully selected commodity is kept
				// in selectedCommodities and listens for strategy list changes.
				if (status == PatsTreeNode.Status.SELECTED) {
					// Remove before adding so the filter is registered only once
					m.getModelByType(Type.STRATEGY).removeListDataListener(filter);
					m.getModelByType(Type.STRATEGY).addListDataListener(filter);
					selectedCommodities.add(m);
				}
			}
		} else {
			if (changedTreeNode instanceof TPExchangeNode) {
				TPExchangeNode eNode = (TPExchangeNode) changedTreeNode;
				selectedExchanges.remove(eNode.getExchange());
			} else if (changedTreeNode instanceof TPCommodityNode) {
				TPCommodityNode mNode = (TPCommodityNode) changedTreeNode;
				Market m = mNode.getCommodity();
				m.getModelByType(Type.STRATEGY).removeListDataListener(filter);
				selectedCommodities.remove(m);
			}
		}
	}

	private void visitChildren(TreeNode changedTreeNode) {
		// Only the non-TradingPro tree is walked; the walk touches every descendant and discards
		// the results.
		if (!Branding.isTradingProStyleEnabled()) {
			if (changedTreeNode.isLeaf()) {
				return;
			}

			for (int i = 0, n = changedTreeNode.getChildCount(); i < n; i++) {
				visitChildren(changedTreeNode.getChildAt(i));
			}
		}
	}

	/**
	 * This recursive method updates the filter state for the node and sets the
	 * status of all its descendants. If the node is a leaf node, it has no
	 * children to update.
	 * 
	 * @param node
	 *            PatsTreeNode that will be updated.
	 * @param option
	 *            node status.
	 */
	private void setStatusRecursive(PatsTreeNode node, Status option) {
		// Sets every descendant to the given status, whatever state it was in before.
		Enumeration<?> childEnum = node.children();

		// The filter state is updated for the node before its children are changed, so a parent
		// sees its own status and each child is then updated under the new status.
		updateFilterState(node);

		for (; childEnum != null && childEnum.hasMoreElements();) {
			PatsTreeNode sub = (PatsTreeNode) childEnum.nextElement();
			sub.setStatus(option);
			setStatusRecursive(sub, option);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("clearFilterProperty".equalsIgnoreCase(evt.getPropertyName())) {
			// The new value is unboxed directly, so this event must carry a non-null Boolean.
			boolean clearFilter = (Boolean) evt.getNewValue();
			if (clearFilter) {
				Enumeration<?> mainRootNodes = ((PatsTreeNode) tree.getModel().getRoot()).children();
				for (; mainRootNodes != null && mainRootNodes.hasMoreElements();) {
					PatsTreeNode ptn = (PatsTreeNode) mainRootNodes.nextElement();
					ptn.setStatus(Status.DESELECTED);
					boolean contains = false;
					Exchange exchange;
					Market market;

					// Each top-level node is cleared first; its descendants are only reset when
					// its exchange or commodity is in the current selection.
					if ((ptn instanceof ExchangeNode) || (ptn instanceof TPExchangeNode)) {
						// TPExchangeNode is cast to ExchangeNode here, and TPCommodityNode to
						// CommodityNode below.
						exchange = ((ExchangeNode) ptn).getExchange();
						contains = hasExchange(exchange);
					} else if ((ptn instanceof CommodityNode) || (ptn instanceof TPCommodityNode)) {
						market = ((CommodityNode) ptn).getCommodity();
						contains = hasCommodity(market);
					}

					if (contains) {
						setStatusRecursive(ptn, Status.DESELECTED);
					}

				}

				// The sets are emptied after the tree walk because hasExchange and hasCommodity
				// read them during the walk.
				selectedExchanges.clear();
				selectedCommodities.clear();
				selectedTradables.clear();
				tree.repaint();
			}
		}
	}

	private boolean hasCommodity(Market lookup) {
		for (Market m : selectedCommodities) {
			// Matching uses compareTo rather than equals or set lookup.
			if (m.compareTo(lookup) == 0) {
				return true;
			}
		}
		return false;
	}

	private boolean hasExchange(Exchange lookup) {
		for (Exchange e : selectedExchanges) {
			if (e.compareTo(lookup) == 0) {
				return true;
			}
		}
		return false;
	}

}
