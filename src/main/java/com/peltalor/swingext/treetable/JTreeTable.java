package com.peltalor.swingext.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * A table showing an AbstractTreeTableModel: each row is a visible node of the tree, the column
 * of class TreeColumn draws the tree (a click left of a node expands or collapses it), the other
 * columns show and edit the values of the node. It listens for property changes of the tree it
 * shows (e.g. tradables added) and then shows the tree again. The table itself is the
 * treetableII JTreeTable, with TreeColumn marking the tree column.
 */
public class JTreeTable extends com.peltalor.swingext.treetableII.JTreeTable implements PropertyChangeListener {

	private Color editorBackground;

	public JTreeTable(AbstractTreeTableModel treeTableModel) {
		super(treeTableModel, null, TreeColumn.class);
		setShowGrid(true);
	}

	/**
	 * @return the tree node shown in the row, null when there is none
	 */
	public Object getNodeForRow(int row) {
		return getTreeNodeAt(row);
	}

	public void setTreeRenderer(TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);
	}

	/**
	 * @return the size the tree needs to show its visible nodes
	 */
	public Dimension getTreePreferredSize() {
		return tree.getPreferredSize();
	}

	/**
	 * The background of the components cells are edited with.
	 */
	public void setEditorBackground(Color color) {
		editorBackground = color;
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component c = super.prepareEditor(editor, row, column);
		if (c != null && editorBackground != null)
			c.setBackground(editorBackground);
		return c;
	}

	/**
	 * The tree shown has changed (e.g. tradables were added to it): show it again.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		SwingUtilities.invokeLater(() -> {
			((AbstractTableModel) getModel()).fireTableDataChanged();
			treeSizeChanged(tree.getPreferredSize());
		});
	}
}
