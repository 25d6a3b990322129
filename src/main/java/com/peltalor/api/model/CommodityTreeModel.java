/*
 * Builds a Swing tree of exchanges and their markets in which each node mirrors a ListModel. A
 * node's load fills its children all at once through the subclass's createNode and then fires a
 * structure change on the enclosing model. RootTreeNode creates exchange nodes, exchange nodes
 * create market leaves, and each created node is loaded at once, so loading the root builds the
 * whole subtree. The ListDataListener methods turn list edits into matching tree insert, change
 * and remove events. dispose detaches a node from its list and tears down its children
 * recursively.
 */
package com.peltalor.api.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.util.ObjectArrayList;
import com.peltalor.util.ListTreeNode;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CommodityTreeModel extends DefaultTreeModel
{

	private String rootName;

	public CommodityTreeModel(String rootName) {
		// Passing true makes the model ask each node's allowsChildren flag for leaf status, so an
		// exchange with no markets still shows as a folder.
		super(new DefaultMutableTreeNode(rootName), true);
		this.rootName = rootName;
	}

	/**
	 * A non-static inner class, so nodes can fire events through the enclosing CommodityTreeModel
	 * instance.
	 */
	public abstract class CommodityModelTreeNode extends ListTreeNode
	implements Comparable,
			ListDataListener
	{
		protected ListModel listModel;
		protected String name;
		CommodityModelTreeNode(
			String name,
			Object userObject,
			ListModel listModel,
			boolean allowsChildren)
		{
			super(userObject, allowsChildren);
			// The name argument is stored here;
			// compareTo and the null-userObject branch of equals and hashCode depend on it.
			this.name = name;
			this.listModel = listModel; 
		}
		public int compareTo(Object o)
		{
			return name.compareTo(((CommodityModelTreeNode)o).name);
		}
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (!(o instanceof CommodityModelTreeNode))
				return false;
			CommodityModelTreeNode c = (CommodityModelTreeNode)o;
			// With a user object, equality is identity of that object; names are compared only
			// when it is null, which keeps hashCode consistent with equals.
			return userObject == null ? 
				this.name.equals(c.name) : 
				userObject == c.userObject;
		}
		public int hashCode()
		{
			return userObject == null ? 
				this.name.hashCode() : userObject.hashCode();
		}
		void dispose()
		{
			if (listModel != null)
			{
				listModel.removeListDataListener(this);
				listModel = null;
			}
			// The child count is read once and child 0 is removed each pass, because the remaining
			// children shift down after every removal.
			int count = this.getChildCount();
			for (int i = 0; i < count; i++)
			{
				TreeNode tn = getChildAt(0);
				remove(0);
				if (tn instanceof CommodityModelTreeNode)
				{
					((CommodityModelTreeNode) tn).dispose();
				}
			}
		}

		protected abstract CommodityModelTreeNode createNode(Object o);

		protected void load()
		{
			if (listModel != null)
			{
				int size = listModel.getSize();
				Object[] o = new Object[size];
				for (int i = 0; i < size; i++)
					o[i] = createNode(listModel.getElementAt(i));
				setChildren(new ObjectArrayList(o));
			}
			// This fires even when the list model is null, so a node with no list is still
			// reported to the view.
			CommodityTreeModel.this.nodeStructureChanged(this);
		}
		public void contentsChanged(ListDataEvent evt)
		{
			int startIndex = evt.getIndex0();
			int endIndex = evt.getIndex1();
			// Assumes index0 is at most index1; for example, index0=2 and index1=4 give changes
			// {2,3,4}.
			int[] changes = new int[endIndex - startIndex + 1];
			for (int i = startIndex; i <= endIndex; i++)
			{
				changes[i - startIndex] = i;
				remove(i);
				// Each changed position is replaced in place by a freshly built node for the new
				// element.
				insert(createNode(listModel.getElementAt(i)), i);
			}
			CommodityTreeModel.this.nodesChanged(this, changes);
		}

		public void intervalAdded(ListDataEvent evt)
		{
			int startIndex = evt.getIndex0();
			int endIndex = evt.getIndex1();
			int[] changes = new int[endIndex - startIndex + 1];
			for (int i = startIndex; i <= endIndex; i++)
			{
				changes[i - startIndex] = i;
				insert(createNode(listModel.getElementAt(i)), i);
			}
			CommodityTreeModel.this.nodesWereInserted(this, changes);
		}
		public void intervalRemoved(ListDataEvent evt)
		{
			int startIndex = evt.getIndex0();
			int endIndex = evt.getIndex1();
			int[] changes = new int[endIndex - startIndex + 1];
			TreeNode nodes[] = new TreeNode[endIndex - startIndex + 1];
			for (int i = startIndex; i <= endIndex; i++)
			{
				changes[i - startIndex] = i;
				// following children shift down after each removal
				nodes[i - startIndex] = this.getChildAt(startIndex);
				this.remove(startIndex);
			}
			CommodityTreeModel.this.nodesWereRemoved(this, changes, nodes);
		}

	}
	public class RootTreeNode extends CommodityModelTreeNode
	{

		RootTreeNode(String name, ListModel listModel)
		{
			super(name, name, listModel, true);
		}

		protected CommodityModelTreeNode createNode(Object o)
		{
			Exchange exch = (Exchange) o;
			ExchangeTreeNode newNode = new ExchangeTreeNode(exch);
			// The new exchange node is loaded at once, so its markets exist before it is inserted.
			newNode.load();
			return newNode;
		}
	}



	public class ExchangeTreeNode extends CommodityModelTreeNode
	{
		private boolean usesCommodities;
		ExchangeTreeNode(Exchange exch)
		{
			// An exchange that does not use commodities gets a null list, so load gives it no
			// children.
			super(
				exch.getName(),
				exch,
				exch.usesCommodities() ? exch
					.getCommodities() : null,
				true);
			usesCommodities = exch.usesCommodities();
		}
		public Exchange getExchange()
		{
			return (Exchange) getUserObject();
		}

		protected CommodityModelTreeNode createNode(Object o)
		{
			Market market = (Market) o;
			CommodityModelTreeNode newNode =
				new CommodityTreeNode(market);
			newNode.load();
			return newNode;
		}
	}
	public class CommodityTreeNode extends CommodityModelTreeNode
	{
		CommodityTreeNode(Market com)
		{
			// A null list and allowsChildren false make every market node a leaf.
			super(com.getName(), com, null, false);
		}
		public Market getCommodity()
		{
			return (Market) getUserObject();
		}
		protected CommodityModelTreeNode createNode(Object o)
		{
			// Never reached through load, because a market node has no list model.
			return null;
		}
	}
}
