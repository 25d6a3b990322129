/*
 * Builds a Swing tree of tradables from a ListModel of exchanges and keeps it in step with the
 * list models it was built from. setExchanges disposes the old root and loads a new RootTreeNode.
 * Each node's createNode builds a child and loads it in turn, so the whole tree is built eagerly
 * as exchange, commodity, type, tradable, or as exchange, tradable when the exchange does not use
 * commodities. Each node with a list model registers as that model's ListDataListener, maps added,
 * removed and changed intervals onto child nodes, and fires the DefaultTreeModel notifications.
 * dispose unregisters these listeners down the tree, and named PropertyChangeListeners are kept
 * per event name and called by fireEvent.
 */
package com.peltalor.api.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.util.ListTreeNode;
import com.peltalor.util.ObjectArrayList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class TradableTreeModel extends DefaultTreeModel {
	private Map<String, List<PropertyChangeListener>> listenersByName = Collections.synchronizedMap(new HashMap<>());
	private String rootName;
	private ListModel exchanges;

	/**
	 * Order matters: clearRoot disposes the previous root, unhooking its list listeners, before
	 * rebuildRoot reads the new exchanges field. Passing the same model again rebuilds the tree
	 * from scratch.
	 */
	public void setExchanges(ListModel exchanges) {
		this.exchanges = exchanges;
		clearRoot();
		rebuildRoot();
	}

	/**
	 * The root starts as a plain DefaultMutableTreeNode holding only the name; exchanges appear
	 * only once setExchanges is called.
	 */
	public TradableTreeModel(String rootName) {
		super(new DefaultMutableTreeNode(rootName), true);
		this.rootName = rootName;
	}

	/**
	 * A listener list is created on first use for each event name; adding the same listener twice
	 * makes it called twice.
	 */
	public void addListener(String treeEvent, PropertyChangeListener listener) {
		List<PropertyChangeListener> list = listenersByName.get(treeEvent);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<>());
			listenersByName.put(treeEvent, list);
		}
		list.add(listener);
	}

	public void fireEvent(String treeEvent, String oldValue, String newValue) {
		List<PropertyChangeListener> list = listenersByName.get(treeEvent);
		if (list != null) {
			for (PropertyChangeListener listener : list) {
				// Each listener call gets a new event whose source is this model.
				listener.propertyChange(new PropertyChangeEvent(TradableTreeModel.this, treeEvent, oldValue, newValue));
			}
		}
	}

	/**
	 * depthFirstEnumeration visits children before their parents, so the first tradable found, in
	 * that order, whose exchange code equals the argument is returned, or null if none matches.
	 */
	public Tradable findTradable(String exchCode) {
		DefaultMutableTreeNode pn = (DefaultMutableTreeNode) getRoot(); // parent
																		// node
		Enumeration children = pn.depthFirstEnumeration(); // scan depth first
		while (children.hasMoreElements()) {
			TradableModelTreeNode tn = (TradableModelTreeNode) children.nextElement(); // child
																						// node
			Object o = tn.getUserObject();
			if (o instanceof Tradable) {
				Tradable t = (Tradable) o;
				if (t.getExchangeCode().equals(exchCode))
					return t; // found!
			}
		}
		return null;
	}

	/**
	 * Only a TradableModelTreeNode root is disposed; the plain root set by the constructor is left
	 * as it is.
	 */
	protected void clearRoot() {
		Object root = getRoot();
		if (root instanceof TradableModelTreeNode) {
			((TradableModelTreeNode) root).dispose();
		}
	}

	protected void rebuildRoot() {
		// The whole tree is loaded before setRoot, so listeners get a single structure change for
		// the complete tree.
		TradableModelTreeNode root = new RootTreeNode(rootName, exchanges);
		root.load();
		setRoot(root);
	}

	// Inner classes for managing the model nodes...
	public abstract class TradableModelTreeNode extends ListTreeNode implements Comparable, ListDataListener {
		protected ListModel listModel;
		protected String name;

		/**
		 * Registers with the list so that its changes reach this node; no children exist until
		 * load is called.
		 */
		TradableModelTreeNode(String name, Object userObj, ListModel list, boolean allowsChildren) {
			super(userObj, allowsChildren);
			this.name = name;
			listModel = list;
			if (listModel != null)
				listModel.addListDataListener(this);
		}

		public int compareTo(Object o) {
			return name.compareTo(((TradableModelTreeNode) o).name);
		}

		/**
		 * Nodes with a user object are equal only when they hold the very same object, and nodes
		 * without one compare by name; hashCode follows the same split.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof TradableModelTreeNode) {
				TradableModelTreeNode n = (TradableModelTreeNode) obj;
				if (userObject == null)
					return name.equals(n.name);
				return (userObject == n.userObject);
			}
			return false;
		}

		public int hashCode() {
			if (userObject == null)
				return name.hashCode();
			return userObject.hashCode();
		}

		void dispose() {
			if (listModel != null) {
				listModel.removeListDataListener(this);
				listModel = null;
			}

			// Child 0 is always taken because each removal shifts the rest down, with the count
			// read once beforehand. Each removed child is disposed recursively, so every list
			// listener below it is dropped.
			int numChildren = getChildCount();
			for (int i = 0; i < numChildren; i++) {
				TreeNode tn = getChildAt(0);
				remove(0);
				if (tn instanceof TradableModelTreeNode) {
					((TradableModelTreeNode) tn).dispose();
				}
			}
		}

		protected abstract TradableModelTreeNode createNode(Object o);

		protected void load() {
			if (listModel != null) {
				int size = listModel.getSize();
				// Every child comes from createNode, which loads that child's own children, so one
				// load on the root builds the full depth. Example: 2 exchanges with 3 commodities
				// each give 2 exchange nodes, 6 commodity nodes and 30 type nodes.
				Object[] nodes = new Object[size];
				for (int i = 0; i < size; i++) {
					nodes[i] = createNode(listModel.getElementAt(i));
				}
				setChildren(new ObjectArrayList(nodes));
			}
		}

		// ListDataListener methods...
		/**
		 * Called when the underlying model fires a contents-changed event.
		 **/
		public void contentsChanged(ListDataEvent evt) {
			// Each changed index is replaced in place: the old node is disposed and removed, then
			// a node for the model's current element is inserted at the same index, so the child
			// count is unchanged. Example: indices 2 to 4 give iArr {2,3,4} and one nodesChanged
			// call.
			int start = evt.getIndex0();
			int end = evt.getIndex1();
			// Let the notification be sent only after all the nodes have been
			// changed..
			int[] iArr = new int[(end - start) + 1];
			for (int i = start; i <= end; i++) {
				iArr[i - start] = i;
				((TradableModelTreeNode) getChildAt(i)).dispose();
				remove(i);
				// Add the object in the same position as requested by the
				// model...
				insert(createNode(listModel.getElementAt(i)), i);
			}
			nodesChanged(this, iArr);
		}

		/**
		 * Called when elements are added to the underlying model.
		 **/
		public void intervalAdded(ListDataEvent evt) {
			// New nodes are inserted at their model index, so the reported indices match the
			// model's; a node whose children are not loaded yet appends them, as load() follows,
			// and a node disposed while the event was on its way ignores it.
			ListModel model = listModel;
			if (model == null)
				return;
			int start = evt.getIndex0();
			int end = evt.getIndex1();
			int[] iArr = new int[(end - start) + 1];
			for (int i = start; i <= end; i++) {
				// Clamping keeps insert in range when the model index passes the current child
				// count; for example, index 5 with 3 children inserts at 3 and reports 3.
				int at = Math.min(i, getChildCount());
				insert(createNode(model.getElementAt(i)), at);
				iArr[i - start] = at;
			}
			nodesWereInserted(this, iArr);
			// Only intervalAdded calls the treeIntervalAdded listeners, after the tree
			// notification, passing empty old and new values.
			fireEvent("treeIntervalAdded", "", "");
		}

		/**
		 * Called when elements are remove from the underlying model.
		 **/
		public void intervalRemoved(ListDataEvent evt) {
			int start = evt.getIndex0();
			int end = evt.getIndex1();
			// Let the notification be sent only after all the nodes have been
			// removed...
			int len = end - start + 1;
			int[] iArr = new int[len];
			// Added to serve the treeNodesRemoved method of the
			// TreeModelListener
			TreeNode tn[] = new TreeNode[len];
			// Nodes are collected first and removed afterwards, because removing by index inside
			// the loop would shift the later indices.
			int ccount = getChildCount();
			for (int i = start; i <= end; i++) {
				if (i < ccount) {
					iArr[i - start] = i;
					tn[i - start] = getChildAt(i);
				}
			}
			for (TreeNode t : tn) {
				remove((DefaultMutableTreeNode) t);
				if (t instanceof TradableModelTreeNode)
					((TradableModelTreeNode) t).dispose();
			}
			if (tn.length > 0)
				nodesWereRemoved(this, iArr, tn);
		}
	}

	public class RootTreeNode extends TradableModelTreeNode {
		RootTreeNode(String name, ListModel<?> exchanges) {
			// The root's user object is its own name string, so equality with another root depends
			// on it holding that same string object.
			super(name, name, exchanges, true);
		}

		protected TradableModelTreeNode createNode(Object o) {
			Exchange exch = (Exchange) o;
			ExchangeTreeNode tn = new ExchangeTreeNode(exch);
			tn.load();
			return tn;
		}
	}

	public class ExchangeTreeNode extends TradableModelTreeNode {
		private boolean usesCommodities;

		ExchangeTreeNode(Exchange exch) {
			super(exch.getName(), exch,
					(exch.usesCommodities()) ? (exch.getCommodities()) : (exch.getTradables()), true);
			usesCommodities = exch.usesCommodities();
		}

		public Exchange getExchange() {
			return (Exchange) getUserObject();
		}

		protected TradableModelTreeNode createNode(Object o) {
			TradableModelTreeNode tn;
			if (usesCommodities) {
				Market comm = (Market) o;
				tn = new CommodityTreeNode(comm);
			} else {
				Tradable t = (Tradable) o;
				tn = new TradableTreeNode(t);
			}
			tn.load();
			return tn;
		}
	}

	/**
	 * Every commodity gets the same five type children in this fixed order, and each
	 * TradableTypeModel's list model supplies that type's tradables.
	 */
	private static final ListModel createTradableTypeModel(Market commodity) {
		DefaultListModel<TradableTypeModel> model = new DefaultListModel<TradableTypeModel>();
		model.addElement(new TradableTypeModel(Tradable.Type.CASH, commodity));
		model.addElement(new TradableTypeModel(Tradable.Type.DAILY_PROMPTS, commodity));
		model.addElement(new TradableTypeModel(Tradable.Type.FUTURE, commodity));
		model.addElement(new TradableTypeModel(Tradable.Type.OPTION, commodity));
		model.addElement(new TradableTypeModel(Tradable.Type.STRATEGY, commodity));
		return model;
	}

	public class CommodityTreeNode extends TradableModelTreeNode {
		CommodityTreeNode(Market commodity) {
			super(commodity.getName(), commodity, createTradableTypeModel(commodity), true);
		}

		public Market getCommodity() {
			return (Market) getUserObject();
		}

		protected TradableModelTreeNode createNode(Object o) {
			TradableModelTreeNode tn;
			TradableTypeModel ttm = (TradableTypeModel) o;
			tn = new TradableTypeTreeNode(ttm);
			tn.load();
			return tn;
		}
	}

	public class TradableTypeTreeNode extends TradableModelTreeNode {
		TradableTypeTreeNode(TradableTypeModel ttm) {
			super(ttm.getLabel(), ttm, ttm.getListModel(), true);
			// name is replaced by the type label after super received the full label, so compareTo
			// orders siblings by the type label.
			name = ttm.getTypeLabel();
		}

		public Market getCommodity() {
			// The commodity is read from the parent node rather than stored, which relies on
			// CommodityTreeNode being the only creator of these nodes.
			return ((CommodityTreeNode) getParent()).getCommodity();
		}

		protected TradableModelTreeNode createNode(Object o) {
			Tradable t = (Tradable) o;
			return new TradableTreeNode(t);
		}
	}

	public class TradableTreeNode extends TradableModelTreeNode {
		TradableTreeNode(Tradable t) {
			// As a leaf, it has no list model and allows no children, so load does nothing and
			// createNode never runs for it.
			super(t.getName(), t, null, false);
		}

		public Tradable getTradable() {
			return (Tradable) getUserObject();
		}

		protected TradableModelTreeNode createNode(Object o) {
			// leaf does not have children...
			return null;
		}
	}
}
