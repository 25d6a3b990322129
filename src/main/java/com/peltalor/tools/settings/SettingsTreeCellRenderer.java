package com.peltalor.tools.settings;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * used to provide icons and other properties to this nodes
 */
class SettingsTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * default constructor - no init
     */
    public SettingsTreeCellRenderer() {
        super();
    }

    /**
     * return a component to paint a node
     * @param tree root tree component
     * @param value value
     * @param checked checked flag
     * @param expanded expanded flag
     * @param leaf leaf flag
     * @param row  row number
     * @param focus focus flag
     * @return component to be painted
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,Object value,
                                                  boolean checked,boolean expanded,boolean leaf,
                                                  int row,boolean focus) {
        // Only tree nodes whose user object is a SettingsTreeNodeObject with an icon get a custom
        // label; everything else falls back to the default renderer.
        if(value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node=(DefaultMutableTreeNode) value;
            Object object=node.getUserObject();
            if(object instanceof EETraderSettingsFrame.SettingsTreeNodeObject) {
                EETraderSettingsFrame.SettingsTreeNodeObject nodeObject=(EETraderSettingsFrame.SettingsTreeNodeObject)object;
                if(nodeObject.icon!=null) {
                    // A fresh JLabel is built per call rather than reusing this renderer, so the
                    // default selection painting is bypassed and has to be reproduced below.
                    JLabel label=new JLabel();
                    label.setText(nodeObject.toString());
                    label.setIcon(nodeObject.icon);
                    // A JLabel paints no background unless opaque, so selection is shown by
                    // turning opacity on with the renderer's selection colour, and off otherwise.
                    if(checked) {
                        label.setBackground(backgroundSelectionColor);
                        label.setOpaque(true);
                    } else {
                        label.setOpaque(false);
                    }
                    return label;
                }
            }
        }
        return super.getTreeCellRendererComponent(tree,value,checked,expanded,
            leaf,row,focus);
    }
}
