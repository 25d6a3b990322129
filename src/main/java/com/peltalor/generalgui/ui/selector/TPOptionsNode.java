/*
 * Groups the option markets of an exchange under one node labelled from the SelectorOptions
 * resource key. Children are built from the constructor's market list straight away, because the
 * constructor calls onLoadChildren. Later markets arrive through addCommodityNode, which leaves
 * that list unchanged. findCommodityNode searches direct children only.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.TreeNode;

public class TPOptionsNode extends AbstractPatsTreeNode {
    private List<Market> commodities;

    private String label;
    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    public TPOptionsNode(List<Market> commodities, PatsTreeNode parent,
            SelectorTreeModel treeModel) {
        super(parent, treeModel);
        this.commodities = commodities;
        this.label = bundle.getString("SelectorOptions");
        onLoadChildren();
    }
    
    @Override
    protected void onLoadChildren() {        
        if (!loaded) {
            List<TPCommodityNode> nodes = SelectorUtil.buildCommodityNodes(
                    commodities, this, treeModel);
            Iterator<TPCommodityNode> iter = nodes.iterator();
            while (iter.hasNext()) {
                addChild(iter.next());
            }
            loaded = true;
        }        
    }

    public TreeNode addCommodityNode(Market commodity) {
        TPCommodityNode node = new TPCommodityNode(this, commodity, treeModel);
        addChild(node, true);
        return node;
    }
    
    public List<Market> getCommodities() {
        return commodities;
    }

    /**
     * Treats every child as a TPCommodityNode and compares markets by identity (==); the loop does
     * not stop at a match, so if two children share a market the later one is returned, and null
     * when none matches.
     */
    public TPCommodityNode findCommodityNode(Market commodity) {
        TPCommodityNode result = null;
        //n.b. this only goes down a level
        for (int i = 0; i < children.size(); ++i) {
            TPCommodityNode node = (TPCommodityNode) children.elementAt(i);
            if (node.getCommodity() == commodity) {
                result = node;
            }
        }
        return result;
    }


    @Override
    public String toString() {
        return label;
    }
    
    @Override
    public Comparable getSortKey() {
        return label;
    }

}
