package com.peltalor.api.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.util.ObjectArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>GroupedTradableTree</code> class provides tradable tree structure
 * building generic tree structure:
 * <ul>
 * <li>Exchange</li>
 * <ul>
 * <li>Commodity</li>
 * <ul>
 * <li>TradableType</li>
 * <ul>
 * <li>Tradable</li>
 * </ul>
 * </ul>
 * </ul>
 * </ul>
 * <p>
 * In addition to the standard methods defined by its parent, this class can be
 * filtered by null or {@link com.peltalor.api.model.TradableFilter}. The blank
 * line flag can specify if initial blank line in root tree must be present.
 * </p>
 */
public class GroupedTradableTree extends FilteredTradableTree {
	/**
	 * Shared static scratch array, so concurrent calls to findTradableImpl on any instance
	 * overwrite each other's path.
	 */
	private static final Object[] ARRAY = new Object[4];

	public GroupedTradableTree(TradableTreeModel treeModel, boolean blankLine) {
		this(treeModel, null, blankLine);
	}

	public GroupedTradableTree(TradableTreeModel treeModel, TradableFilter filter, boolean blankLine) {
		super(treeModel, filter, blankLine);
	}

	// ACTION METHODS...
	// ------------------------------------------------------------------
	protected void addTradableImpl(Tradable t, boolean isFromEvent) {
		TradableTreeModelNode root = (TradableTreeModelNode) getRoot();
		Exchange exch = t.getExchange();
		// Only active tradables get commodity and type levels; inactive ones sit directly under
		// the exchange.
		TradableTreeModelNode node = findOrAddNode(root, exch, false, exch.getShortDisplayName(), isFromEvent);
		if (t.isActive()) {
			Market comm = t.getCommodity2();
			node = findOrAddNode(node, comm, false, comm.getShortDisplayName(), isFromEvent);
			TradableTypeModel ttm = new TradableTypeModel(t.getTradableType(), comm);
			node = findOrAddNode(node, ttm, false, ttm.getLabel(), isFromEvent);
		}
		findOrAddNode(node, t, true, t.getShortDisplayName(), isFromEvent);
	}

	/**
	 * Walks upward, removing each parent left empty, and stops at the first parent that still has
	 * children, or at the root.
	 */
	protected void removeTradableImpl(Tradable t, TradableTreeModelNode child, boolean isFromEvent) {
		TradableTreeModelNode curr = child;
		while (true) {
			// get the parent...
			TradableTreeModelNode parent = (TradableTreeModelNode) curr.getParent();
			if (parent == null)
				break; // Root node!
			// The index must be read before removeFromParent, because afterwards the child is no
			// longer found.
			int onlyIndex = parent.getIndex(curr);
			curr.removeFromParent();

			if (isFromEvent) {
				nodesWereRemoved(parent, new int[] { onlyIndex }, new Object[] { curr });
			}

			if (parent.getChildCount() == 0) {
				curr = parent;
				continue; // remove parent
			}
			break;
		}
	}

	protected TradableTreeModelNode findTradableImpl(Tradable t) {
		if (t.isActive()) {
			// The type level is part of the search path, matching the node structure built in
			// addTradableImpl.
			Market comm = t.getCommodity2();
			ARRAY[0] = t.getExchange();
			ARRAY[1] = comm;
			ARRAY[2] = new TradableTypeModel(t.getTradableType(), comm);
			ARRAY[3] = t;
		}
		else {
			ARRAY[0] = t.getExchange();
			ARRAY[1] = t;
			// A null third element marks a two-level path for an inactive tradable.
			ARRAY[2] = null;
			ARRAY[3] = null;
		}
		return findNodeWithPath(ARRAY);
	}

	/**
	 * Determine the insertion index for a new node in the correct index.
	 */
	protected int getInsertionIndex(TradableTreeModelNode parent, TradableTreeModelNode toInsert) {
		Object userObj = toInsert.getUserObject();
		if (!(userObj instanceof Tradable))
			return super.getInsertionIndex(parent, toInsert); // consult parent
		// Siblings that do not hold a Tradable are skipped.
		int numChildren = parent.getChildCount();
		Tradable t = (Tradable) userObj;
		for (int i = 0; i < numChildren; i++) {
			Object childObj = ((TradableTreeModelNode) parent.getChildAt(i)).getUserObject();
			if (!(childObj instanceof Tradable))
				continue;
			Tradable child = (Tradable) childObj;
			// Sort by TRADABLE_TYPE,name...
			int x = t.getTradableType().ordinal() - child.getTradableType().ordinal();
			if (x < 0 || (x == 0 && t.compareTo(child) < 0))
				return i; // insert at this index
		}
		// At the end
		return numChildren; // appended at the end
	}

	/**
	 * Default loading uses the model directly. This version is lazy loading
	 * true, using memory only the list of tradables in each of the leaf nodes.
	 */
	protected void loadFromSource() {
		// Filtered nodes are created only on the first match, so exchanges, commodities and types
		// with no matching tradable never appear.
		clear();
		// Add only those that match the filter...
		DefaultMutableTreeNode blankNode = getBlankLineNode();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();

		int exchCount = root.getChildCount();
		// Capacity is one more than the exchange count, leaving room for the optional blank node.
		ObjectArrayList exchList = new ObjectArrayList(exchCount + 1);
		if (blankNode != null)
			exchList.add(blankNode);

		for (int i = 0; i < exchCount; i++) { // Scan for exchanges...
			TradableTreeModel.ExchangeTreeNode xtn = (TradableTreeModel.ExchangeTreeNode) root.getChildAt(i);
			Exchange exch = xtn.getExchange();
			TradableTreeModelNode exchNode = null;
			// Source nodes are cast to the concrete TradableTreeModel classes, so a mismatched
			// source hierarchy throws ClassCastException.
			if (exch.usesCommodities()) {
				// Commodity --> TradableType --> Tradables...
				int commCount = xtn.getChildCount();
				ObjectArrayList commList = new ObjectArrayList(commCount);
				for (int j = 0; j < commCount; j++) { // Scan for commodities...
					TradableTreeModel.CommodityTreeNode ctn = (TradableTreeModel.CommodityTreeNode) xtn.getChildAt(j);
					Market comm = ctn.getCommodity();
					Object[] ttArr = ctn.getChildrenAsArray();
					int ttArrLen = ttArr.length;
					ObjectArrayList ttList = new ObjectArrayList(ttArrLen);
					TradableTreeModelNode commNode = null;
					for (int k = 0; k < ttArrLen; k++) { // Scan for tradable types...
						TradableTreeModelNode typeNode = null;
						TradableTreeModel.TradableTypeTreeNode ttnode = (TradableTreeModel.TradableTypeTreeNode) ttArr[k];
						Object[] tradableArr = ttnode.getChildrenAsArray();
						int tradableArrLen = tradableArr.length;
						ObjectArrayList tradableList = new ObjectArrayList(tradableArrLen);
						for (int m = 0; m < tradableArrLen; m++) { // Scan for tradables...
							Tradable tradable = ((TradableTreeModel.TradableTreeNode) tradableArr[m]).getTradable();
							if (filter == null || filter.matches(tradable)) {
								// Only create node when required...
								if (typeNode == null) {
									if (commNode == null) {
										// An exchange node is made once and shared by every
										// commodity below it, even when an earlier commodity
										// created it.
										if (exchNode == null) // Create the exchange...
											exchNode = createNode(exch.getShortDisplayName(), exch, false);
										// Make the commodity node...
										commNode = createNode(comm.getShortDisplayName(), comm, false);
										commList.add(commNode);
									}
									// The tradable type...
									typeNode = createNode(ttnode.name, ttnode.getUserObject(), false);
									ttList.add(typeNode);
								}
								// Add the tradable to the list...
								tradableList.add(tradable);
							}
						}
						// Set the lazy children into the TreeNode...
						if (tradableList.size() > 0)
							typeNode.setLazyChildren(tradableList, this);
					}
					// Set the children into the TreeNode...
					if (ttList.size() > 0)
						commNode.setChildren(ttList);
				}
				// exchNode is non-null whenever commList has entries, because adding a commodity
				// always creates the exchange first.
				if (commList.size() > 0)
					exchNode.setChildren(commList);
				// Commodities not supported... - bypass -
			}
			else {
				// Exchanges without commodities list tradables directly, and those stay lazy too.
				Object[] tradableArr = xtn.getChildrenAsArray();
				int tradableArrLen = tradableArr.length;
				ObjectArrayList tradableList = new ObjectArrayList(tradableArrLen);
				for (int m = 0; m < tradableArrLen; m++) { // Scan for tradables...
					TradableTreeModel.TradableTreeNode ttnode = (TradableTreeModel.TradableTreeNode) tradableArr[m];
					Tradable tradable = ttnode.getTradable();
					if (filter == null || filter.matches(tradable)) {
						// Only create node when required...
						if (exchNode == null) // Create the exchange...
							exchNode = createNode(exch.getShortDisplayName(), exch, false);
						// Add the tradable to the list...
						tradableList.add(tradable);
					}
				}
				// Set the lazy children into the TreeNode...
				if (tradableList.size() > 0)
					exchNode.setLazyChildren(tradableList, this);
			}
			// Make sure a node was created before adding...
			if (exchNode != null)
				exchList.add(exchNode);
		}

		// Root children are replaced only when non-empty; clear() has already emptied them
		// otherwise.
		if (exchList.size() > 0) {
			TradableTreeModelNode rootNode = (TradableTreeModelNode) getRoot();
			rootNode.setChildren(exchList);
		}
		nodeStructureChanged((TradableTreeModelNode) getRoot());
	}
}
