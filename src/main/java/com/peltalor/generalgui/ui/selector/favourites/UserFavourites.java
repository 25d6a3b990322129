package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.AbstractPatsTreeNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

/**
 * Holds the user's favourite PatsTreeNodes and notifies listeners of changes.
 */
public class UserFavourites {

	/** Set of PatsTreeNode. */
	private Set<PatsTreeNode> nodes;
	private List<FavouritesListener> listeners;
	
	public UserFavourites() {
		// The set is ordered and deduplicated by this comparator, not by equals, so two different
		// nodes whose paths have the same names count as one.
		nodes = new TreeSet<PatsTreeNode>(new FavouritesComparator());
		listeners = new ArrayList<FavouritesListener>();
	}

	private class FavouritesComparator implements Comparator<PatsTreeNode> {

		@Override
		public int compare(PatsTreeNode o1, PatsTreeNode o2) {
			// Both arguments must be AbstractPatsTreeNode instances or the casts fail.
			if (o1 == o2) {
				return 0;
			}
			// Compare the string forms of the two nodes' arrays element by element.
			AbstractPatsTreeNode lhs = (AbstractPatsTreeNode) o1;
			AbstractPatsTreeNode rhs = (AbstractPatsTreeNode) o2;
			TreeNode[] lhsNodes = lhs.getPath();
			TreeNode[] rhsNodes = rhs.getPath();
			for (int i = 0; i < lhsNodes.length && i < rhsNodes.length; i++) {
				String lhsName = lhsNodes[i].toString();
				String rhsName = rhsNodes[i].toString();
				if (!lhsName.equals(rhsName)) {
					return lhsName.compareTo(rhsName);
				}
			}
			// When one path is a prefix of the other, the shorter path sorts first; for example
			// lengths 2 and 3 give -1.
			return lhsNodes.length - rhsNodes.length;
		}
	}
	
	public void add(PatsTreeNode node, String userDefinedName) {
		// If a node with the same names is already present, nothing is added and listeners are
		// not told.
		if (nodes.add(node)) {
			fireAdded(indexOf(node), node, userDefinedName);
		}
	}

	public void remove(PatsTreeNode node) {
		if (node instanceof FavouritesNode) {
			PatsTreeNode wrappedNode = ((FavouritesNode) node).getWrappedNode();
			// Listeners get the index from before the removal, so they can remove the same
			// position.
			fireRemoved(indexOf(wrappedNode), wrappedNode);
			nodes.remove(wrappedNode);
		}
	}

	public Set<PatsTreeNode> getNodes() {
		// This is the live set, not a copy, so callers' changes bypass the listeners.
		return nodes;
	}
	
	public void addListener(FavouritesListener listener) {
		listeners.add(listener);
	}
	
	public boolean contains(PatsTreeNode node) {
		return nodes.contains(node);
	}
	
	private void fireAdded(int index, PatsTreeNode node, String userDefinedName) {
		for (FavouritesListener listener : listeners) {
			listener.onNodeInserted(index, node, userDefinedName);
		}
	}

	private void fireRemoved(int index, PatsTreeNode node) {
		for (FavouritesListener listener : listeners) {
			listener.onNodeRemoved(index, node);
		}
	}

	// Position of the node (by identity) in the set, or the set's size if absent.
	private int indexOf(PatsTreeNode node) {
		int index = 0;
		for (PatsTreeNode treeNode : nodes) {
			if (treeNode == node) {
				break;
			}
			index++;
		}
		return index;
	}
}
