package com.peltalor.swingext.treetable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.peltalor.swingext.treetableII.TreeTableModel;

/**
 * A tree of TreeNodes whose nodes have values in columns, shown by a JTreeTable: the column of
 * class TreeColumn shows the tree itself.
 */
public abstract class AbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel {

	public AbstractTreeTableModel(Object root, boolean asksAllowsChildren) {
		super((TreeNode) root, asksAllowsChildren);
	}

	public abstract int getColumnCount();

	public abstract String getColumnName(int column);

	public abstract Class getColumnClass(int column);

	public abstract Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	public void setValueAt(Object value, Object node, int column) {
	}

	/**
	 * Tells the listeners that the whole tree may have changed.
	 */
	public void fireTreeChanged() {
		reload();
	}
}
