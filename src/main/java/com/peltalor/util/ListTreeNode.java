package com.peltalor.util;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node whose children can be set in bulk from an ObjectArrayList.
 */
public class ListTreeNode extends DefaultMutableTreeNode
{
    /** Constructor. */
    public ListTreeNode()
    {
        this(null, true);
    }

    /**
     * Constructor.
     * 
     * @param   userObject  Object.
     */
    public ListTreeNode(Object userObject)
    {
        super(userObject, true);
    }

    /**
     * Constructor..
     * 
     * @param   userObject      Object.
     * @param   allowsChildren  Whether node allows children.
     */
    public ListTreeNode(Object userObject, boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    /**
     * Sets children list, this sets the parent of each of the children, and no longer uses the specified list - a Vector is used internally.
     * <p>
     * As ListTreeNode extends DefaultMutableTreeNode, children can still be added or inserted afterwards.
     *  
     * @param   children           List of children, a reference to this list is not kept.
     * 
     * @throws  IllegalStateException   When node does not allow children, i.e. allowsChildren is false.
     */
    public void setChildren(ObjectArrayList children)
    {
        // allowsChildren is checked before any parent is changed.
        if (!allowsChildren)
            throw new IllegalStateException("Does not allow children!");

        // First set parent of each child.
        int size = children.size();
        Object[] elements = children.getElements();
        // Every element must be a ListTreeNode or the cast fails midway, leaving earlier children
        // reparented.
        for (int i = 0; i < size; i++)
            ((ListTreeNode)elements[i]).setParent(this);

        // Now create list, as a Vector - we might add children later.
        this.children = new Vector(children);
    }

    /**
     * Gets children of this node.
     * 
     * @return Children, as a Vector.
     */
    public Vector getChildren()
    {
        return children;
    }

    /**
     * Gets children of this node as an array.
     * 
     * @return Children, or an empty TreeNode array when there are none.
     */
    public Object[] getChildrenAsArray()
    {
        // Returns an empty array instead of null when no child was ever added.
        return children == null ? new TreeNode[0] : children.toArray();
    }
}
