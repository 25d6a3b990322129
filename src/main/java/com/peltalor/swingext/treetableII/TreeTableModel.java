package com.peltalor.swingext.treetableII;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have values in columns, shown by a JTreeTable: the column whose class is
 * TreeTableModel shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);
}
