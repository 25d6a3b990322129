/*
 * Tree renderer for choosing tradables. It removes all node icons, swaps the root's "ROOT" text
 * for a localized label, shows a blank-line text for nodes without a user object, and keeps its
 * font in step with the tree's.
 */
package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TradableSelectorRenderer extends DefaultTreeCellRenderer {
    /**
     * Loaded when the class initialises; a missing bundle or key makes getBundle or getString
     * throw, and class loading fails.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static final String BLANK_LINE = bundle.getString("BlankLine");
    
    public TradableSelectorRenderer() {
        super();
        init();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JLabel l = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value;
            // replace the placeholder label of the root node
            if (nd.getParent() == null && l.getText().equals("ROOT")) {
                l.setText(bundle.getString("TradableTreeRoot"));
            } else if (nd.getUserObject() == null) {
                l.setText(BLANK_LINE);
            }
        }

        Font f = getFont();
        // Sets the font only when it differs from the tree's font, so tree font changes are picked
        // up.
        if (f == null || !f.equals(tree.getFont())) {
            setFont(tree.getFont());
        }

        return l;
    }

    /**
     * Clears every icon, so nodes render as text alone.
     */
    protected void init() {
        setIcon(null);
        setLeafIcon(null);
        setClosedIcon(null);
        setDisabledIcon(null);
        setOpenIcon(null);
    }

}
