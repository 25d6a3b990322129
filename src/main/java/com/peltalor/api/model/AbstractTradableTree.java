package com.peltalor.api.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.util.DisplayNamed;
import com.peltalor.util.ObjectArrayList;
import com.peltalor.util.ListTreeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * An abstract implementation of a TreeModel for a <code>Tradable</code> heirarchy.
 */
public abstract class AbstractTradableTree extends DefaultTreeModel {
    protected TradableFilter filter;

    //////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////

    /**
     * Create a new AbstractTradableTree.
     */
    public AbstractTradableTree() {
        this(null);
    }

    /**
     * Create a new AbstractTradableTree with filter.
     *
     * @param filter An filter for filtering the <code>Tradable</code> entities
     *               belonging to the tree heirarchy.
     */
    public AbstractTradableTree(TradableFilter filter) {
        // The root node holds the string "ROOT" as its user object and is created as a non-leaf,
        // so children can be added.
        super(new TradableTreeModelNode("ROOT", "ROOT", false), true);
        setFilter(filter);
    }

    /**
     * Set the name of the root node.
     *
     * @param name the new root name.
     */
    public void setRootName(String name) {
        TradableTreeModelNode root = (TradableTreeModelNode) getRoot();
        root.setName(name);
        nodeChanged(root);
    }

    //////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////

    public void setFilter(TradableFilter filter) {
        // Reassigning the same filter is a no-op. The tree is refreshed as a whole only if some
        // nodes were removed.
        if (filter != this.filter) {
            this.filter = filter;
            if (applyFilter()) {
                nodeStructureChanged((TreeNode) this.getRoot());
            }
        }
    }

    public TradableFilter getFilter() {
        return this.filter;
    }

    //////////////////////////////////////////////////////
    // Tradable management
    //////////////////////////////////////////////////////

    /**
     * Add a <code>Tradable</code>.
     *
     * @param tradable The tradable to add.
     * @param added    True if, and only if, an event must be fired
     *                 indicating the added <code>Tradable<code>'s index. This
     *                 value should typically be true, however using
     *                 <code>false</code> can reduce the number of events
     *                 broadcast when many tradables are added simultaneously.
     *                 Then, nodeStructureChanged should be called on the
     *                 root to rebuild the tree.
     */
    public void addTradable(Tradable tradable, boolean added) {
        // Apply filter
        if (filter != null && !filter.matches(tradable)) return;
        // Check for existing node
        TradableTreeModelNode node = findTradable(tradable);
        // Duplicates are ignored, so each tradable is added at most once.
        if (node != null) return;
        addTradableImpl(tradable, added);
    }

    /**
     * Remove the given <code>Tradable</code> in the heirarchy, if present.
     *
     * @param tradable The <code>Tradable<code> to remove.
     * @param removed  True if, and only if, an event must be fired to
     *                 indicate that the tradable has been removed.
     * @return True if, and only if, a <code>Tradable</code> was removed.
     */
    public boolean removeTradable(Tradable tradable, boolean removed) {
        TradableTreeModelNode node = this.findTradable(tradable);
        if (node == null) return false;
        removeTradableImpl(tradable, node, removed);
        return true;
    }

    /**
     * Removed all tradables matching the given collection of
     * tradables, then send an update event to the model.
     *
     * @param tradables A collection of tradables to remove.
     * @param removed   Ignored; a structure changed event is always fired.
     */
    public void removeTradables(ArrayList tradables, boolean removed) {
        // Remove without individual events, then fire a single
        // structure changed event when done.
        int len = tradables.size();
        // Each item is removed without its own event. The single structure event below covers all
        // of them.
        for (int i = 0; i < len; i++) {
            Tradable item = (Tradable) tradables.get(i);
            removeTradable(item, false);
        }
        nodeStructureChanged((TreeNode) getRoot());
    }

    /**
     * Removes all tradables from the tree.
     */
    public void clear() {
        // Easy way of cleaning tree
        TradableTreeModelNode root = (TradableTreeModelNode) this.getRoot();
        root.removeDescendents();
        this.nodeStructureChanged(root);
    }

    //////////////////////////////////////////////////////
    // Tradable retrieval
    //////////////////////////////////////////////////////

    public TradableTreeModelNode findChildWithUserObject(TradableTreeModelNode parent, Object userObject) {
        Object[] children = parent.getChildrenAsArray();
        for (int i = 0, len = children.length; i < len; i++) {
            TradableTreeModelNode child = (TradableTreeModelNode) children[i];
            // TradableTypeModel children match by equal label, and a null label never matches. All
            // other user objects match by identity.
            if ((userObject instanceof TradableTypeModel) && (child.getUserObject() instanceof TradableTypeModel)) {
                String label = ((TradableTypeModel) userObject).getLabel();
                if (label != null && label.equals(((TradableTypeModel) child.getUserObject()).getLabel())) {
                    return child;
                }
            } else if (userObject == child.getUserObject()) {
                return child;
            }
        }
        return null;
    }

    public TradableTreeModelNode findNodeWithPath(Object[] elements) {
        TradableTreeModelNode current = (TradableTreeModelNode) getRoot();
        // Stops at the first null element or at the first missing child, in which case null is
        // returned. An empty path returns the root.
        for (int i = 0; current != null && i < elements.length && elements[i] != null; i++) {
            current = findChildWithUserObject(current, elements[i]);
        }
        return current;
    }

    /**
     * Look for supplied <code>Tradable</code>, Return null if not found in the tree.
     *
     * @param tradable The <code>Tradable</code> to look for.
     * @return The node for the given instrument, null if not found.
     */
    public TradableTreeModelNode findTradable(Tradable tradable) {
        return this.findTradableImpl(tradable);
    }

    //////////////////////////////////////////////////////
    // Methods for concrete heirarchies to implement
    //////////////////////////////////////////////////////

    protected abstract void addTradableImpl(Tradable tradable, boolean added);

    protected abstract void removeTradableImpl(Tradable tradable, TradableTreeModelNode tradableNode, boolean removed);

    protected abstract TradableTreeModelNode findTradableImpl(Tradable tradable);

    //////////////////////////////////////////////////////
    // Utility methods
    //////////////////////////////////////////////////////

    /**
     * Runs through all tradables in the heirarchy and removes them if they
     * do not match the current filter.
     *
     * @return True if, and only if, at least one Tradable object has been
     *         removed. Then wholesale update is required.
     */
    protected boolean applyFilter() {
        // Find tradables that don't match and save them
        ArrayList itemsToRemove = new ArrayList();
        // Tradables are collected first and removed afterwards, because removing during the
        // depth-first enumeration would change the tree being walked.
        int removeCount = 0;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        Enumeration en = root.depthFirstEnumeration();
        while (en.hasMoreElements()) {
            // The enumeration yields tree nodes; the tradables are their user objects
            Object userObject = ((DefaultMutableTreeNode) en.nextElement()).getUserObject();
            if (!(userObject instanceof Tradable)) continue;
            Tradable tradable = (Tradable) userObject;
            // A null filter matches everything, so nothing is removed.
            if (filter == null || filter.matches(tradable)) continue;
            itemsToRemove.add(tradable);
            removeCount++;
        }
        // Remove tradables not matching current filter,
        // but only if some need removal.
        if (removeCount <= 0) return false;
        for (int i = 0; i < removeCount; i++) {
            removeTradable((Tradable) itemsToRemove.get(i), false);
        }
        itemsToRemove.clear();
        return true;
    }

    /**
     * Finds or creates a TradableTreeModelNode under the given parent
     * in the tree.
     *
     * @return The child node.
     */
    protected TradableTreeModelNode findOrAddNode(
            TradableTreeModelNode parent, Object userObject, boolean leaf, String childName, boolean added) {
        TradableTreeModelNode child = findChildWithUserObject(parent, userObject);
        if (child == null) {
            child = createNode(childName, userObject, leaf);
            // The child is inserted in sorted position by name. The event is fired only if the
            // caller asked for one.
            int insertPoint = getInsertionIndex(parent, child);
            parent.insert(child, insertPoint);
            if (added) {
                this.nodesWereInserted(parent, new int[]{insertPoint});
            }
        }
        return child;
    }

    protected TradableTreeModelNode createNode(String childName, Object userObject, boolean leaf) {
        return new TradableTreeModelNode(childName, userObject, leaf);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Instance methods
    ///////////////////////////////////////////////////////////////////////////
    public static class TradableTreeModelNode extends ListTreeNode {
        private String name;
        private ObjectArrayList lazyChildren;
        private AbstractTradableTree model;

        protected TradableTreeModelNode(String name, Object userObject, boolean leaf) {
            super(userObject, !leaf);
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        void setName(String name) {
            this.name = name;
        }

        public void removeDescendents() {
            // Always takes child 0, because each removal shifts the remaining children down. The
            // count n is read once, before any removal.
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                // This call realises any lazy children first, and the user objects of removed
                // nodes are cleared as the removal recurses.
                TradableTreeModelNode child = (TradableTreeModelNode) getChildAt(0);
                this.remove(0);
                child.setUserObject(null);
                child.removeDescendents();
            }
        }

        @Override
        public String toString() {
            return this.name;
        }

        /////////////////////////////////////////////////////
        // Lazy children optimize default model
        /////////////////////////////////////////////////////
        public void setLazyChildren(ObjectArrayList children, AbstractTradableTree model) {
            // Lazy children can be set only once, and only before they are materialised, since
            // that nulls the field.
            if (this.lazyChildren != null) {
                throw new IllegalStateException("Already got lazy children");
            }
            this.lazyChildren = children;
            this.model = model;
        }

        @Override
        public int getChildCount() {
            // Counts lazy children without creating their nodes, so collapsed nodes stay cheap.
            return (this.lazyChildren == null ?
                    super.getChildCount() : this.lazyChildren.size());
        }

        @Override
        public TreeNode getChildAt(int i) {
            if (this.lazyChildren != null) {
                createChildren();
            }
            return super.getChildAt(i);
        }

        @Override
        public Vector getChildren() {
            if (this.lazyChildren != null) {
                createChildren();
            }
            return this.children;
        }

        @Override
        public Object[] getChildrenAsArray() {
            if (this.lazyChildren != null) {
                createChildren();
            }
            return (this.children == null ?
                    new TreeNode[0] :
                    this.children.toArray());
        }

        private void createChildren() {
            // Convert to proper node class
            int s = this.lazyChildren.size();
            for (int i = 0; i < s; i++) {
                Object child = this.lazyChildren.get(i);
                String name = (child instanceof DisplayNamed ?
                        ((DisplayNamed) child).getShortDisplayName() :
                        child.toString());
                // Lazy items become leaf nodes, named by short display name when the item provides
                // one. The list is replaced in place and then adopted as the child list.
                this.lazyChildren.set(i, model.createNode(name, child, true));
            }
            this.setChildren(this.lazyChildren);
            // Clean up connection info
            this.lazyChildren = null;
            // The model reference is dropped because it is needed only to create these nodes.
            this.model = null;
        }
        /////////////////////////////////////////////////////
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Instance methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    protected int getInsertionIndex(TradableTreeModelNode parent, TradableTreeModelNode child) {
        int c = parent.getChildCount();
        int i = 0;
        String n1 = child.name;
        // Returns the index of the first child whose name sorts after the new one, so equal names
        // are inserted after existing ones. For example, inserting "B" among "A","B","C" gives
        // index 2. A null name throws.
        for (; i < c; i++) {
            String n2 = ((TradableTreeModelNode) parent.getChildAt(i)).name;
            if (n1.compareTo(n2) < 0) break;
        }
        return i;
    }
}
