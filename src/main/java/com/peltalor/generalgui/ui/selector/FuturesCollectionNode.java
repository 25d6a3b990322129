/*
 * Collection node whose list is the commodity's futures model, used unchanged. load asks the
 * commodity to refresh, and count reports the commodity's active count.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import javax.swing.ListModel;

/**
 * Collection node showing the futures of a commodity.
 */
public class FuturesCollectionNode extends CollectionNode {
    
    public FuturesCollectionNode(PatsTreeNode parent, Market commodity, String name, SelectorTreeModel treeModel) {
        super(parent, commodity, name, treeModel);
    }
	
    public void load() {
        commodity.refresh();
    }
	
    public int count() {
        return commodity.getActiveCount();
    }
    
    protected ListModel getListModel() {
        return commodity.getFuturesModel();
    }
}
