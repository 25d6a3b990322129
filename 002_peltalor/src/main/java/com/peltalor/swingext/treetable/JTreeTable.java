package com.peltalor.swingext.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table showing an AbstractTreeTableModel: each row is a visible node of the tree, the column
 * of class TreeColumn draws the tree (a click left of a node expands or collapses it), the other
 * columns show and edit the values of the node. It listens for property changes of the tree it
 * shows (e.g. tradables added) and then shows the tree again.
 */
public class JTreeTable extends JTable implements PropertyChangeListener {

	private final AbstractTreeTableModel treeTableModel;

	private final TreeTableCellRenderer tree;

	private Color editorBackground;

	public JTreeTable(AbstractTreeTableModel treeTableModel) {
		this.treeTableModel = treeTableModel;
		tree = new TreeTableCellRenderer(treeTableModel);
		setModel(new TreeTableModelAdapter());
		setDefaultRenderer(TreeColumn.class, tree);
		setRowHeight(tree.getRowHeight() > 0 ? tree.getRowHeight() : getRowHeight());
	}

	public AbstractTreeTableModel getTreeTableModel() {
		return treeTableModel;
	}

	/**
	 * @return the tree node shown in the row, null when there is none
	 */
	public Object getNodeForRow(int row) {
		TreePath path = tree.getPathForRow(row);
		return path == null ? null : path.getLastPathComponent();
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
	 * Called when the size the tree needs changes (a node expanded or collapsed, the tree
	 * changed); does nothing here.
	 */
	protected void treeSizeChanged(Dimension size) {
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

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight)
			tree.setRowHeight(rowHeight);
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		if (getColumnClass(column) == TreeColumn.class) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				Rectangle cell = getCellRect(row, column, true);
				TreePath path = tree.getPathForRow(row);
				Rectangle bounds = tree.getRowBounds(row);
				if (path != null && bounds != null && me.getX() - cell.x < bounds.x
						&& !treeTableModel.isLeaf(path.getLastPathComponent())) {
					if (tree.isExpanded(path))
						tree.collapsePath(path);
					else
						tree.expandPath(path);
				}
			}
			return false;
		}
		return super.editCellAt(row, column, e);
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

	/**
	 * The tree drawn in the tree column: one tree as tall as the table, painted shifted so that the
	 * row being rendered shows.
	 */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		private int visibleRow;

		TreeTableCellRenderer(AbstractTreeTableModel model) {
			super(model);
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * The rows of the table are the visible rows of the tree; expanding, collapsing and changes
	 * of the tree change the table.
	 */
	private class TreeTableModelAdapter extends AbstractTableModel implements TreeExpansionListener, TreeModelListener {

		TreeTableModelAdapter() {
			tree.addTreeExpansionListener(this);
			treeTableModel.addTreeModelListener(this);
		}

		public int getColumnCount() {
			return treeTableModel.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return treeTableModel.getColumnName(column);
		}

		@Override
		public Class getColumnClass(int column) {
			return treeTableModel.getColumnClass(column);
		}

		public int getRowCount() {
			return tree.getRowCount();
		}

		public Object getValueAt(int row, int column) {
			Object node = getNodeForRow(row);
			return node == null ? null : treeTableModel.getValueAt(node, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			Object node = getNodeForRow(row);
			return node != null && (getColumnClass(column) == TreeColumn.class || treeTableModel.isCellEditable(node, column));
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Object node = getNodeForRow(row);
			if (node != null)
				treeTableModel.setValueAt(value, node, column);
		}

		public void treeExpanded(TreeExpansionEvent event) {
			fireTableDataChanged();
			treeSizeChanged(tree.getPreferredSize());
		}

		public void treeCollapsed(TreeExpansionEvent event) {
			fireTableDataChanged();
			treeSizeChanged(tree.getPreferredSize());
		}

		public void treeNodesChanged(TreeModelEvent e) {
			changed();
		}

		public void treeNodesInserted(TreeModelEvent e) {
			changed();
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			changed();
		}

		public void treeStructureChanged(TreeModelEvent e) {
			changed();
		}

		/**
		 * Later, so that the tree (also a listener of the model) has taken the change first.
		 */
		private void changed() {
			SwingUtilities.invokeLater(() -> {
				fireTableDataChanged();
				treeSizeChanged(tree.getPreferredSize());
			});
		}
	}
}
