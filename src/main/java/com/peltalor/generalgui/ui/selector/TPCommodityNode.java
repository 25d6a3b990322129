package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * A commodity in the TradingPro style tree. Its children are an outright node, call and put
 * nodes for its options and a strategies node, each present only when the commodity holds such
 * tradables and the selector type shows them.
 */
public class TPCommodityNode extends BaseParentTreeNode {
    private TPOutrightNode outrightNode;
    private TPCallNode callNode;
    private TPPutNode putNode;
    private StrategiesNode strategiesNode;

    /**
     * The listener is registered only for "shortDisplayName", so the tree repaints this node when
     * the text returned by toString changes.
     */
    public TPCommodityNode(PatsTreeNode parent, Market commodity, SelectorTreeModel treeModel) {
        super(parent, treeModel);
        this.commodity = commodity;
        commodity.addPropertyChangeListener("shortDisplayName", new CommodityListener());
    }

    @Override
    protected void onLoadChildren() {
        if (loaded) {
            return;
        }
        loaded = true;
        SelectorTreeModel.SelectorType type = treeModel.getType();

        if (type != SelectorTreeModel.SelectorType.STRATEGIES && type != SelectorTreeModel.SelectorType.OPTIONS) {
            ensureOutrightNode(false);
        }
        if (type != SelectorTreeModel.SelectorType.STRATEGIES
                && hasMatchingOption(commodity.getModelByType(Tradable.Type.OPTION))) {
            ensureOptionNodes(false);
        }
        if (type != SelectorTreeModel.SelectorType.OPTIONS
                && hasMatchingTradable(commodity.getModelByType(Tradable.Type.STRATEGY)) > 0) {
            ensureStrategiesNode(false);
        }
    }

    private void ensureOutrightNode(boolean updateUI) {
        if (outrightNode == null) {
            outrightNode = new TPOutrightNode(commodity, this, treeModel);
            addChild(outrightNode, updateUI);
        }
    }

    private void ensureOptionNodes(boolean updateUI) {
        if (callNode == null) {
            callNode = new TPCallNode(commodity, this, treeModel);
            addChild(callNode, updateUI);
        }
        if (putNode == null) {
            putNode = new TPPutNode(commodity, this, treeModel);
            addChild(putNode, updateUI);
        }
    }

    private void ensureStrategiesNode(boolean updateUI) {
        if (strategiesNode == null) {
            strategiesNode = new StrategiesNode(this, treeModel, commodity);
            addChild(strategiesNode, updateUI);
        }
    }

    /**
     * Puts a tradable that arrived for this commodity into the child node of its kind, creating
     * that node when needed.
     * @param tradable the tradable
     */
    public void addTradable(Tradable tradable) {
        // The children are built first, so a tradable already in the commodity lists is not added
        // twice.
        getChildCount();
        if (tradable instanceof Option) {
            ensureOptionNodes(true);
            (tradable.getSubtype() == 1 ? putNode : callNode).addOption(tradable);
        } else if (tradable.getTradableType() == Tradable.Type.STRATEGY) {
            ensureStrategiesNode(true);
            strategiesNode.addTradable(tradable);
        } else {
            ensureOutrightNode(true);
            outrightNode.addTradable(tradable);
        }
    }

    @Override
    public TreeNode findNode(Tradable tradable) {
        getChildCount();
        for (TreeNode child : children) {
            TreeNode node = null;
            if (child instanceof BaseDeliveryMonthsNode) {
                node = ((BaseDeliveryMonthsNode) child).getNodeForTradable(tradable);
            } else if (child instanceof AbstractPatsTreeNode) {
                node = ((AbstractPatsTreeNode) child).findNode(tradable);
            }
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * A commodity is a leaf when the tree only shows commodities.
     */
    @Override
    public boolean isLeaf() {
        return treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES;
    }

    /**
     * When the tree only shows commodities, a drop on this node carries only the commodity.
     */
    @Override
    public void importTradables(TradableListTransferable data) {
        if (treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES) {
            data.getTradables().clear();
            data.getCommodities().add(commodity);
        } else {
            super.importTradables(data);
        }
    }

    @Override
    public String toString() {
        return commodity.getShortDisplayName();
    }

    /**
     * Listens for property change events from the commodity this node represents. When its name
     * changes the tree model is notified of the change.
     */
    private class CommodityListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("shortDisplayName".equals(evt.getPropertyName())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodeChanged(TPCommodityNode.this);
                    }
                });
            }
        }
    }
}
