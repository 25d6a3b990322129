/*
 * Keeps a vector of tradable tree nodes aligned with an exchange's tradable list, mirroring list
 * insertions and removals and reporting each one to the selector tree model.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

class SelectorTradableListListener implements ListDataListener {

	private Vector<TreeNode> tradableNodes;
	private TreeNode parentNode;
	private SelectorTreeModel treeModel;
	private Exchange exchange;

	public SelectorTradableListListener(Vector<TreeNode> tradableNodes,
			TreeNode parentNode, SelectorTreeModel treeModel, Exchange exchange) {
		this.tradableNodes = tradableNodes;
		this.parentNode = parentNode;
		this.treeModel = treeModel;
		this.exchange = exchange;
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		// Only index0 is handled, so each event is treated as a single element; the node goes in
		// at the same index as the tradable.
		tradableNodes.insertElementAt(new TradableTreeNode(parentNode,
				(Tradable) exchange.getTradables().getElementAt(
						e.getIndex0()),
				treeModel), e.getIndex0());
		treeModel.nodesWereInserted(parentNode, new int[] { e.getIndex0() });
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		int index = e.getIndex0();
		// The node is fetched before removal so it can be passed to nodesWereRemoved.
		TreeNode removedNode = tradableNodes.elementAt(index);
		tradableNodes.remove(index);
		treeModel.nodesWereRemoved(parentNode, new int[] { e.getIndex0() },
				new Object[] { removedNode });
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		// Any content change marks only the parent node as changed.
		treeModel.nodeChanged(parentNode);
	}
}
