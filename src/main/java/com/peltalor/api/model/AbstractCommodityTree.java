/*
 * Swing tree model of Markets below a fixed "ROOT" node. Subclasses choose where a market goes
 * through insertNode, updateNode and lookupNode. The optional filter blocks markets on add and
 * prunes rejected ones when it changes. Nodes may hold a lazy list of children that becomes leaf
 * nodes through createNode on first access.
 */
package com.peltalor.api.model;

import com.peltalor.api.Market;
import com.peltalor.util.DisplayNamed;
import com.peltalor.util.ListTreeNode;
import com.peltalor.util.ObjectArrayList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public abstract class AbstractCommodityTree
        extends DefaultTreeModel
{
    protected CommodityFilter filter;

    public AbstractCommodityTree()
    {
        this(null);
    }

    public AbstractCommodityTree(CommodityFilter f)
    {
        // The true argument makes DefaultTreeModel use each node's allowsChildren to decide
        // whether it is a leaf.
        super(new CommodityTreeModelNode("ROOT", "ROOT", false), true);
        setFilter(f);
    }

    public void setFilter(CommodityFilter f)
    {
        // Compares by reference, so setting the same filter instance again does not re-filter,
        // even if its criteria changed.
        if (f != filter)
        {
            filter = f;
            // A single structure event for the whole tree covers all removals, which are made
            // without individual events.
            if (applyFilter())
                this.nodeStructureChanged((TreeNode)this.getRoot());
        }
    }

    public void addElement(Market m, boolean send)
    {
        // A null filter accepts every market; a market that lookupNode already finds is not
        // inserted twice.
        if (filter == null || filter.accept(m))
        {
            if (findNode(m) == null)
            {
                insertNode(m, send);
            }
        }
    }

    public boolean removeElement(Market m, boolean send)
    {
        CommodityTreeModelNode node = findNode(m);
        if (node != null)
        {
            // Removal is left to updateNode, so the subclass decides what removing a market means
            // for its node.
            updateNode(m, node, send);
            return true;
        }
        return false;
    }

    public void clear()
    {
        CommodityTreeModelNode root = (CommodityTreeModelNode) getRoot();
        root.removeDescendents();
        nodeStructureChanged(root);
    }

    public CommodityTreeModelNode findNode(Market m)
    {
        return lookupNode(m);
    }

    protected abstract void insertNode(Market m, boolean send);

    protected abstract void updateNode(Market m, CommodityTreeModelNode node, boolean send);

    protected abstract CommodityTreeModelNode lookupNode(Market m);

    /**
     * Removes every element rejected by the current filter.
     *
     * @return true if any element was removed
     */
    protected boolean applyFilter()
    {
        // Markets are collected first and removed after the walk, because changing the tree during
        // depthFirstEnumeration would disturb the enumeration.
        ArrayList toRemove = new ArrayList();
        int index = 0;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();

        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements())
        {
            // Only nodes whose user object is a Market are checked; the root and other nodes are skipped.
            Object uo = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
            if (!(uo instanceof Market))
                continue;
            Market cm = (Market)uo;
            if (filter != null && filter.accept(cm) == false)
            {
                toRemove.add(cm);
                // index always equals toRemove.size().
                index++;
            }
        }
        if (index > 0)
        {
            for (int i=0; i < index; i++)
            {
                // Passing false suppresses per-node events; setFilter sends one
                // nodeStructureChanged if this returns true.
                removeElement((Market) toRemove.get(i), false);
            }
            toRemove.clear();
            return true;
        }
        return false;
    }                                                                        

    /**
     * Lazy children are built through this method, so a subclass overriding it controls how those
     * nodes are created.
     */
    protected CommodityTreeModelNode createNode(String name, final Object userObj, boolean isLeaf)
    {
        return new CommodityTreeModelNode(name, userObj, isLeaf);
    }

    protected static class CommodityTreeModelNode
            extends ListTreeNode
    {
        private String name;
        private ObjectArrayList lazyChildren;
        private AbstractCommodityTree model;

        protected CommodityTreeModelNode(String name, final Object userObj, boolean isLeaf)
        {
           super(userObj, !isLeaf);
           this.name = name;
        }

        public String getName()
        {
            return name;
        }

        void setName(String name)
        {
            this.name = name;
        }

        public void removeDescendents()
        {
            int childCount = getChildCount();
            // The count is read once before the loop, and child 0 is removed each time, so the
            // loop empties the list; on a lazy node, getChildAt first builds the real children.
            for (int i=0; i < childCount; i++)
            {
                CommodityTreeModelNode ctn = (CommodityTreeModelNode) getChildAt(0);
                this.remove(0);
                // The user object is cleared before the recursion, so the detached subtree no
                // longer refers to its markets.
                ctn.setUserObject(null);
                ctn.removeDescendents();
            }
        }

        @Override
        public String toString()
        {
            return name;
        }

        public void setLazyChildren(ObjectArrayList lazyChildren, AbstractCommodityTree model)
        {
            // Lazy children can be set only once per node; a second call throws even after they
            // have been built.
            if (this.lazyChildren != null)
                throw new IllegalStateException("Already got lazy children");
            // the entries are turned into nodes (model.createNode) on first access
            this.lazyChildren = lazyChildren;
            this.model = model;
        }

        @Override
        public int getChildCount()
        {
            // While children are lazy, the count comes from the pending list without building any
            // nodes.
            return (lazyChildren == null ? super.getChildCount() : lazyChildren.size());
        }

        @Override
        public TreeNode getChildAt(int index)
        {
            if (lazyChildren != null) createChildren();
            return super.getChildAt(index);
        }

        @Override
        public Vector getChildren()
        {
            if (lazyChildren != null) createChildren();
            return children;
        }

        @Override
        public Object[] getChildrenAsArray()
        {
            if (lazyChildren != null) createChildren();
            // children is null for a node that never had children, so an empty array is returned.
            return children == null ? new TreeNode[0] : children.toArray();
        }

        private void createChildren()
        {
            int s = lazyChildren.size();
            for (int i=0; i < s; i++)
            {
                final Object o = lazyChildren.get(i);
                // DisplayNamed entries use their short display name as the node label; other
                // entries use toString.
                String name = (o instanceof DisplayNamed) ? ((DisplayNamed)o).getShortDisplayName() : o.toString(); 
                // Entries are replaced in place with leaf nodes, and that same list then becomes
                // the child list.
                lazyChildren.set(i, model.createNode(name, o, true));
            }
            setChildren(lazyChildren);
            // Clearing both fields means the build runs only once and the node no longer refers to
            // the model.
            lazyChildren = null;
            model = null;
        }
    }
}
