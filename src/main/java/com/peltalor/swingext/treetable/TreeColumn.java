package com.peltalor.swingext.treetable;

/**
 * The column class that marks the column of an AbstractTreeTableModel in which a JTreeTable
 * draws the tree.
 */
public final class TreeColumn {

	private TreeColumn() {
	}
}
