/*
 * Base for tree nodes whose children are added directly by subclasses instead of being loaded,
 * with a shared case-insensitive comparator on display text.
 */
package com.peltalor.generalgui.ui.selector;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

public abstract class BaseParentTreeNode extends AbstractPatsTreeNode
{
    private static class TreeNodeComparator implements Comparator<TreeNode>
    {
        public int compare(TreeNode a, TreeNode b)
        {
            // Orders by toString ignoring case, so "apr" and "Apr" compare as equal (0).
            return a.toString().compareToIgnoreCase(b.toString());
        }
    }

    static final Comparator<TreeNode> COMPARATOR = new TreeNodeComparator();

    protected BaseParentTreeNode(PatsTreeNode a_Parent, SelectorTreeModel _SelectorTreeModel)
    {
        super(a_Parent, _SelectorTreeModel);
    }

    @Override
    protected void onLoadChildren()
    {
        //don't load! Extending classes just add children directly
    }

    @Override
    public void importTradables(TradableListTransferable transferable)
    {
        // Drops reach the base handling only when count() is 2; in every other case the transfer
        // is ignored.
        if (count() == 2)
        {
            super.importTradables(transferable);
        }
    }

    protected void relocateChild(Comparable collection)
    {
        // The collection is taken out first so that addChild places it again instead of keeping
        // its old position.
        children.remove(collection);
        addChild((TreeNode)collection);
    }
}
