package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Node mirroring the session's Mel tradables list one-for-one, updated from that list's events.
 */
public class MelCollectionNode extends AbstractPatsTreeNode implements ListDataListener{
	/**
	 * The list is fetched once at construction; later changes to the session's Mel are not
	 * followed.
	 */
	ListModel tradables = SessionContext.getSessionContext().getSession().getTradableCache().getTradables();
	
	public MelCollectionNode(TreeNode parent, SelectorTreeModel treeModel) {
		super(parent, treeModel);
		for(int i = 0; i < tradables.getSize(); i++) {
			addChild(createTradableNode((Tradable)tradables.getElementAt(i)));
		}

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
		// Only the single element at index0 is inserted, so events covering several elements leave
		// the children out of step with the list.
		children.insertElementAt(createTradableNode((Tradable)tradables.getElementAt(listDataEvent.getIndex0())), listDataEvent.getIndex0());
		treeModel.nodesWereInserted(this, new int[]{listDataEvent.getIndex0()});
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	public void intervalRemoved(ListDataEvent listDataEvent) {
		int index = listDataEvent.getIndex0();
		// Only index0 is removed; a range removal leaves extra children behind.
		TreeNode node = (TreeNode)children.elementAt(index);
		children.remove(index);
		treeModel.nodesWereRemoved(this, new int[]{listDataEvent.getIndex0()}, new Object[]{node});
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	public void contentsChanged(ListDataEvent listDataEvent) {
		treeModel.nodeChanged(this);
	}
}
