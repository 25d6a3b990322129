package com.peltalor.api.model;

import com.peltalor.api.Market;

import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>FilteredCommodityTree</code> class provides a filterable tree
 * structure based on a parent {@link CommodityTreeModel}.
 * <p>
 * In addition to the standard methods defined by its parent, this class can be
 * filtered by null or {@link com.peltalor.api.model.CommodityFilter}. If
 * <code>filter</code> is <code>null</code>, no filtering will occur.
 * </p>
 */
public abstract class FilteredCommodityTree extends AbstractCommodityTree implements TreeModelListener {

	/**
	 * The source model; this tree re-registers nothing, so it stays subscribed for its lifetime.
	 */
	private CommodityTreeModel commodityModel;

	/**
	 * Constructs an instance using the specified <code>CommodityTreeModel</code>
	 * with no filter.
	 * 
	 * @param treeModel
	 *            The <code>CommodityTreeModel</code>.
	 */
	public FilteredCommodityTree(CommodityTreeModel treeModel) {
		this(treeModel, null);
	}

	/**
	 * Constructs an instance using the specified <code>TreeModel</code> and
	 * specified <code>CommodityFilter</code>.
	 * 
	 * @param treeModel
	 *            The <code>CommodityTreeModel</code>.
	 * @param filter
	 *            The <code>CommodityFilter</code>. May be <code>null</code>.
	 */
	public FilteredCommodityTree(CommodityTreeModel treeModel, CommodityFilter filter) {
		// The listener is added before the first rebuild so changes during construction are not
		// missed.
		super(filter);
		commodityModel = treeModel;
		commodityModel.addTreeModelListener(this); // listen for changes...
		rebuild();
	}

	// Implementing TreeModelListener interface...

	public void treeStructureChanged(TreeModelEvent evt) {
		rebuild();
	}

	/**
	 * Only Market nodes are mirrored; inserted commodity nodes are added and an event is fired for
	 * them (true).
	 */
	public void treeNodesInserted(TreeModelEvent evt) {
		Object[] obj = evt.getChildren();
		for (int i = 0; i < obj.length; i++) {
			Object o = ((DefaultMutableTreeNode) obj[i]).getUserObject();
			if (o instanceof Market) {
				addElement((Market) o, true);
			}
		}
	}

	/**
	 * Removal is not filtered, so a Market that was never accepted is still passed to
	 * removeElement.
	 */
	public void treeNodesRemoved(TreeModelEvent evt) {
		Object[] obj = evt.getChildren();
		for (int i = 0; i < obj.length; i++) {
			Object o = ((DefaultMutableTreeNode) obj[i]).getUserObject();
			if (o instanceof Market) {
				removeElement((Market) o, true);
			}
		}
	}

	/**
	 * Renames and changed content in the source do not reach this tree until the next structure
	 * change.
	 */
	public void treeNodesChanged(TreeModelEvent evt) {
		// Ignored.
	}

	/**
	 * Scans the whole source tree, adds accepted markets without per-node events, then sends one
	 * structure-changed event.
	 */
	protected void rebuild() {
		clear();

		Enumeration children = ((DefaultMutableTreeNode) commodityModel.getRoot()).depthFirstEnumeration();
		while (children.hasMoreElements()) {
			Object o = ((DefaultMutableTreeNode) children.nextElement()).getUserObject();
			if (o instanceof Market) {
				Market comm = (Market) o;
				if (filter == null || filter.accept(comm)) {
					addElement((Market) o, false);
				}
			}
		}
		nodeStructureChanged((CommodityTreeModelNode) getRoot());
	}
}
