/*
 * Interface for selector tree nodes: mutable nodes that load, count, import tradables, hold a
 * three-state selection status and report their market.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import javax.swing.tree.MutableTreeNode;

public interface PatsTreeNode extends MutableTreeNode {

	public void load();

	public int count();

	public void importTradables(TradableListTransferable tradables);

	public static enum Status {
		SELECTED, DESELECTED, INDETERMINATE
	};

	public void setStatus(Status status);

	public Status getStatus();

	public Market getCommodity();
}
