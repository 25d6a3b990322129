/*
 * Groups the futures markets of an exchange under one node labelled from the SelectorFutures
 * resource key. The market list given at construction becomes commodity child nodes at once, since
 * the constructor calls onLoadChildren. Markets added later go through addCommodityNode, which
 * creates the node but does not add the market to that list. findCommodityNode finds a child by
 * market identity.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.TreeNode;

public class TPFuturesNode extends AbstractPatsTreeNode {
    private List<Market> commodities;

    private String label;
    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    public TPFuturesNode(List<Market> commodities, PatsTreeNode parent,
            SelectorTreeModel treeModel) {
        super(parent, treeModel);
        this.commodities = commodities;
        this.label = bundle.getString("SelectorFutures");
        onLoadChildren();
    }
    
    @Override
    protected void onLoadChildren() {
        if (!loaded) {
            // SelectorUtil.buildCommodityNodes makes the nodes; each is added with the
            // one-argument addChild, and loaded is set only after all are in.
            List<TPCommodityNode> nodes = SelectorUtil.buildCommodityNodes(
                    commodities, this, treeModel);
            for (Iterator<TPCommodityNode> i = nodes.iterator(); i.hasNext();) {
                addChild(i.next());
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
     * Treats every child as a TPCommodityNode and returns the first whose market is the same
     * object (==), or null when none is.
     */
    public TPCommodityNode findCommodityNode(Market commodity) {
        TPCommodityNode result = null;

        //n.b. this is limited to the next level
        for (int i = 0; i < children.size(); ++i) {
            TPCommodityNode node = (TPCommodityNode) children.elementAt(i);
            if (node.getCommodity() == commodity) {
                result = node;
                break;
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
