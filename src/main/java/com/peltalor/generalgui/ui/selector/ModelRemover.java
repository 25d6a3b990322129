/*
 * Runnable that, when run, calls nodesWereRemoved on a DefaultTreeModel with the held node,
 * indices and removed children. The children must already be taken out of the node. The indices
 * must be the positions they held, in ascending order as DefaultTreeModel requires.
 */
package com.peltalor.generalgui.ui.selector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class ModelRemover implements Runnable {
	DefaultTreeModel model;
	TreeNode node;
	int[] indices;
	Object[] removedChildren;

	public ModelRemover(int[] indices, DefaultTreeModel model, TreeNode node, Object[] removedChildren) {
		super();
		this.indices = indices;
		this.model = model;
		this.node = node;
		this.removedChildren = removedChildren;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		model.nodesWereRemoved(node, indices, removedChildren);
	}

}
