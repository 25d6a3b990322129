/*
 * Lists every tradable in the session's tradable cache, one child per element in the same order.
 * Children are built in the constructor and then kept in step by listening to the cache list, so
 * onLoadChildren has nothing to do. The cache name serves as both label and sort key.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class MelCollectionNode extends AbstractPatsTreeNode implements ListDataListener{
	/**
	 * Field initializers run before the constructor body, so the list is already set when the
	 * constructor loop reads it.
	 */
	ListModel tradables = SessionContext.getSessionContext().getSession().getTradableCache().getTradables();
	
	public MelCollectionNode(TreeNode parent, SelectorTreeModel treeModel) {
		super(parent, treeModel);
		for(int i = 0; i < tradables.getSize(); i++) {
			addChild(createTradableNode((Tradable)tradables.getElementAt(i)));
		}

		// The listener is registered only after the initial children exist, since the handlers
		// address children by list position.
		tradables.addListDataListener(this);		
	}
	
	public String toString() {
		return SessionContext.getSessionContext().getSession().getTradableCache().getName();
	}
	
    public Comparable getSortKey() {
        return SessionContext.getSessionContext().getSession().getTradableCache().getName();
    }    
	
	protected void onLoadChildren() {

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	public void intervalAdded(ListDataEvent listDataEvent) {
		// A child is inserted for every element from index0 to index1.
		int first = listDataEvent.getIndex0();
		int last = listDataEvent.getIndex1();
		int[] indices = new int[last - first + 1];
		// Each child goes in at the same index as its list element: an interval from 3 to 4
		// inserts at 3 and 4 and reports {3, 4}.
		for(int i = first; i <= last; i++) {
			children.insertElementAt(createTradableNode((Tradable)tradables.getElementAt(i)), i);
			indices[i - first] = i;
		}
		treeModel.nodesWereInserted(this, indices);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	public void intervalRemoved(ListDataEvent listDataEvent) {
		int index = listDataEvent.getIndex0();
		// Every child from index0 to index1 is removed.
		int last = listDataEvent.getIndex1();
		int[] indices = new int[last - index + 1];
		Object[] nodes = new Object[last - index + 1];
		// The nodes are captured before removal so the event can carry them.
		for(int i = index; i <= last; i++) {
			indices[i - index] = i;
			nodes[i - index] = children.elementAt(i);
		}
		// Removing from the last index down keeps the positions still to be removed from shifting.
		for(int i = last; i >= index; i--) {
			children.remove(i);
		}
		treeModel.nodesWereRemoved(this, indices, nodes);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	public void contentsChanged(ListDataEvent listDataEvent) {
		// Content changes report only this node as changed, not individual children.
		treeModel.nodeChanged(this);
	}
}
