/*
 * Deferred tree-model notification: when run, it tells the given DefaultTreeModel that children of
 * the stored node were inserted at the stored indices.
 */
package com.peltalor.generalgui.ui.selector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class ModelUpdater implements Runnable {
    DefaultTreeModel model;
    TreeNode node;
    int[] indices;

    public ModelUpdater(int[] indices, DefaultTreeModel model, TreeNode node) {
        this.indices = indices;
        this.model = model;
        this.node = node;
    }

    @Override
    public void run() {
        model.nodesWereInserted(node, indices);
    }
}
