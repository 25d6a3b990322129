/*
 * Call-option node of a market, labelled by the SelectorCall key, subtype 0.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

public class TPCallNode extends TPBaseOptionNode {
    public TPCallNode(Market commodity, PatsTreeNode parent, SelectorTreeModel treeModel) {
        super(commodity, parent, treeModel, "SelectorCall", 0);
    }
}
