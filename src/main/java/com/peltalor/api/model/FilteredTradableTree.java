package com.peltalor.api.model;

import com.peltalor.api.Tradable;

import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The <code>FilteredTradableTree</code> class provides a filterable tree
 * structure based on a parent {@link TradableTreeModel}.
 * <p>
 * In addition to the standard methods defined by its parent, this class can be
 * filtered by null or {@link com.peltalor.api.model.TradableFilter}. The blank
 * line flag can specify if initial blank line in root tree must be present.
 * Subclasses are required to provide the specific insert/delete code for the
 * specific implementation of the tree structure.
 * </p>
 */
public abstract class FilteredTradableTree extends AbstractTradableTree implements TreeModelListener {

	/**
	 * Source model; this tree listens to it for its whole life.
	 */
	private TradableTreeModel tradableTreeModel;
	private boolean blankLine;

	/**
	 * Construct the tradable tree using the specified <code>TradableTreeModel</code>
	 * with no filtering.
	 * 
	 * @param treeModel
	 *            The <code>TradableTreeModel</code>.
	 * @param blankLine
	 *            A flag indicating if an initial blank line should be included.
	 */
	public FilteredTradableTree(TradableTreeModel treeModel, boolean blankLine) {
		this(treeModel, null, blankLine);
	}

	/**
	 * Construct the tradable tree using the specified <code>TradableTreeModel</code>
	 * and specified <code>TradableFilter</code>.
	 * 
	 * @param treeModel
	 *            The <code>TradableTreeModel</code>.
	 * @param filter
	 *            The <code>TradableFilter</code>. May be <code>null</code>.
	 * @param blankLine
	 *            A flag indicating if an initial blank line should be included.
	 */
	public FilteredTradableTree(TradableTreeModel treeModel, TradableFilter filter, boolean blankLine) {
		super(filter);
		this.tradableTreeModel = treeModel;
		this.blankLine = blankLine;
		// Listener first, then the initial load, so later source events apply on top of a complete
		// copy.
		tradableTreeModel.addTreeModelListener(this);
		loadFromSource();
	}

	/**
	 * Return the <code>Tradable</code> for a given <code>TreePath</code>.
	 * 
	 * @param path
	 *            The <code>TreePath</code>.
	 * @return Return the <code>Tradable</code> for a given <code>TreePath</code>.
	 */
	public Tradable getTradableForPath(TreePath path) {
		// A null path throws here; only the last component is checked for null.
		DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (lastNode != null) {
			Object o = lastNode.getUserObject();
			if (o instanceof Tradable) {
				return (Tradable) o;
			}
		}
		return null;
	}

	/**
	 * Look up a <code>Tradable</code> in the model.
	 * 
	 * @param name
	 *            The name to look up.
	 * @return The matching <code>Tradable</code>, or <code>null</code> if none.
	 */
	public Tradable getTradable(String name) {
		// Delegates to TradableTreeModel.findTradable, which matches on exchange code, not on
		// display name.
		return getModel().findTradable(name);
	}

	// Implementing TreeModelListener interface...

	public void treeStructureChanged(TreeModelEvent evt) {
		loadFromSource();
	}

	/**
	 * Inserted tradables bypass the filter here, unlike in loadFromSource.
	 */
	public void treeNodesInserted(TreeModelEvent evt) {
		Object[] obj = evt.getChildren();
		for (int i = 0; i < obj.length; i++) {
			Object o = ((DefaultMutableTreeNode) obj[i]).getUserObject();
			if (o instanceof Tradable) {
				addTradable((Tradable) o, true);
			}
		}
	}

	public void treeNodesRemoved(TreeModelEvent evt) {
		Object[] obj = evt.getChildren();
		for (int i = 0; i < obj.length; i++) {
			Object o = ((DefaultMutableTreeNode) obj[i]).getUserObject();
			if (o instanceof Tradable) {
				removeTradable((Tradable) o, true);
			}
		}
	}

	public void treeNodesChanged(TreeModelEvent evt) {
		// Ignored.
	}

	protected TradableTreeModel getModel() {
		return tradableTreeModel;
	}

	protected DefaultMutableTreeNode getBlankLineNode() {
		// A fresh blank node is created on every call; it holds an empty label with no user
		// object.
		return blankLine ? (createNode("", null, true)) : null;
	}

	/**
	 * The blank node goes in before any tradables, so it stays the first child of the root.
	 */
	protected void loadFromSource() {
		clear();
		DefaultMutableTreeNode blankNode = getBlankLineNode();
		if (blankNode != null)
			((DefaultMutableTreeNode) getRoot()).add(blankNode);

		Enumeration children = ((DefaultMutableTreeNode) tradableTreeModel.getRoot()).depthFirstEnumeration();
		while (children.hasMoreElements()) {
			Object o = ((DefaultMutableTreeNode) children.nextElement()).getUserObject();
			if (o instanceof Tradable) {
				Tradable tradable = (Tradable) o;
				if (filter == null || filter.matches(tradable)) {
					addTradable((Tradable) o, false);
				}
			}
		}
		// A single event after a bulk load, because addTradable was called with event firing off.
		nodeStructureChanged((TradableTreeModelNode) getRoot());
	}
}
