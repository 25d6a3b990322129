/*
 * Leaf in the selector tree that wraps one tradable and shows its short display name. It never has
 * children and is marked loaded when built. At construction it subscribes to the tradable's name
 * changes through the model's TradableListener, and to ExpiryDelegate bus events. When the bus
 * delivers this node's own tradable, dispose unsubscribes, clears the tradable and detaches the
 * node from its parent. For drag and drop, importTradables adds the tradable to a
 * TradableListTransferable.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.interconnect.Bus;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * leaf node in the market tree that represents a single tradable
 */
public class TradableTreeNode extends AbstractPatsTreeNode {

	private Tradable tradable;

	public TradableTreeNode(final TreeNode parent, final Tradable tradable, final SelectorTreeModel model) {
		super(parent, model);
		this.tradable = tradable;
		// Marked loaded so that no child loading is ever attempted for a leaf.
		this.loaded = true;

		tradable.addPropertyChangeListener("shortDisplayName", model.getTradableListener());

		// listen for tradables disposed
		Bus.getInstance().addListener(ExpiryDelegate.class, new Bus.Listener() {

			@Override
			public void grab(final Object type, final Object data) {
				// The match is by reference, not by equals.
				if (data == TradableTreeNode.this.tradable) {
					TradableTreeNode.this.dispose();
				}
			}

		});

	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof TradableTreeNode) {
			final TradableTreeNode other = (TradableTreeNode) o;
			// Once a node is disposed, its tradable is null, so it is equal only to itself. Live
			// nodes are equal when their tradables compareTo zero.
			if ((other.tradable == null) || (tradable == null)) {
				return false;
			}
			return other.tradable.compareTo(tradable) == 0;
		}
		return false;
	}

	@Override
	public TreeNode getChildAt(final int childIndex) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(final TreeNode node) {
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	protected void onLoadChildren() {

	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public Enumeration children() {
		return null;
	}

	@Override
	public String toString() {
		// Disposed nodes show this placeholder instead of throwing.
		return tradable == null ? "[*** disposed ***]" : tradable.getShortDisplayName();
	}

	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public void importTradables(final TradableListTransferable tradableList) {
		tradableList.addTradable(tradable);
	}

	public void dispose() {

		// The null check makes a second dispose a no-op and ensures the listener is removed only
		// once.
		if (this.tradable != null) {
			tradable.removePropertyChangeListener("shortDisplayName", treeModel.getTradableListener());

			tradable = null;

			super.removeFromParent();
		}
	}

	@Override
	public Market getCommodity() {
		// Only valid before dispose, because the tradable is dereferenced.
		return tradable.getCommodity2();
	}

	@Override
	public Comparable getSortKey() {
		// The sort key is the tradable itself, so ordering follows Tradable's compareTo.
		return tradable;
	}
}
