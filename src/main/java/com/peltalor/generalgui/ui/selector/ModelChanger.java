/*
 * Runnable that, when run, tells a DefaultTreeModel that the children of the held node at the held
 * indices have changed. This lets the notification be handed to whatever runs it later.
 */
package com.peltalor.generalgui.ui.selector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class ModelChanger implements Runnable {
	DefaultTreeModel model;
	TreeNode node;
	int[] indices;

	public ModelChanger(int[] indices, DefaultTreeModel model, TreeNode node) {
		super();
		this.indices = indices;
		this.model = model;
		this.node = node;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		model.nodesChanged(node, indices);
	}

}
