package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

/**
 * Put branch of an option market, using subtype 1.
 */
public class TPPutNode extends TPBaseOptionNode {
    public TPPutNode(Market commodity, PatsTreeNode parent, SelectorTreeModel treeModel) {
        super(commodity, parent, treeModel, "SelectorPut", 1);
    }
}
