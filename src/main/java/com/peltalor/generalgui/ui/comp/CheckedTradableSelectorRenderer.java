/*
 * Draws each tree row as a tri-state check box, returning the same component for every row after
 * setting its text, state and font. The root row, found by having no parent, gets a label from the
 * resource bundle. Other rows use the tree's own text conversion. For checked nodes, isVisible
 * sets the check and areSubNodesVisible picks the selection type.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.TriStateCheckBox;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * A cell renderer that draws a checkbox and whether the tradable is selected.
 * 
 */
public class CheckedTradableSelectorRenderer
	extends TriStateCheckBox
	implements TreeCellRenderer {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	/**
	 * Creates a new transparent renderer.
	 */
	public CheckedTradableSelectorRenderer() {
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean leaf,
		int rowIndex,
		boolean hasFocus) {

		if(value instanceof TreeNode) {
			TreeNode node = (TreeNode) value;
			if(node.getParent() == null) {
				setText(bundle.getString("TradableTreeRoot"));
			}
			else {
				setText(tree.convertValueToText(value, selected, expanded, leaf, rowIndex, hasFocus));
			}
			if(value instanceof CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode) {
				CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode checkedNode =
						(CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode) node;
				// Type is 1 whenever some descendant is unchecked, and 0 when the whole subtree is
				// visible.
				int type = 0;
				if(!checkedNode.areSubNodesVisible()) {
					type = 1;
				}
				setSelectionType(type);
				setSelected(checkedNode.isVisible());
			}
		}

		Font font = getFont();
		// The font is set only when it differs from the tree's, which avoids setting the same font
		// on every row.
		if(font == null || !font.equals(tree.getFont())) {
			setFont(tree.getFont());
		}

		return this;
	}


}
