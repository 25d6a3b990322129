/*
 * Holds a market's outright tradables. Daily-prompts tradables of subtype 0 go into one collection
 * child per contract month and market. Tradables that are not options, strategies or cash items
 * sit directly below as tradable nodes, loaded once from the market's tradables model.
 * Daily-prompts collections come from the second constructor or from addTradable. findNode follows
 * the same split, asking the matching collection or scanning the direct children.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CashItem;
import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class TPOutrightNode extends BaseParentTreeNode {
    private String label;

    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    public TPOutrightNode(Market commodity, PatsTreeNode parent,
            SelectorTreeModel treeModel) {
        super(parent, treeModel);
        this.commodity = commodity;
        label = bundle.getString("SelectorOutright");
    }

    /**
     * Unlike the first constructor this one does not assign the commodity field; the market is
     * passed only to the collection nodes, one per given contract.
     */
    public TPOutrightNode(Market commodity, List<Contract> deliveryDates,
            PatsTreeNode parent, SelectorTreeModel treeModel) {
        super(parent, treeModel);
        label = bundle.getString("SelectorOutright");
        for (Contract deliveryMonth: deliveryDates) {
            addChild((TreeNode) new DailyPromptsCollectionNode(this, commodity, deliveryMonth,
                    treeModel));
        }
    }

    /**
     * Casts to CommodityTradable; a collection matches when both its contract month and its market
     * equal the tradable's, otherwise the result is null.
     */
    private DailyPromptsCollectionNode findDailyPromptsNode(Tradable tradable) {
        CommodityTradable commdTradable = (CommodityTradable) tradable;
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof DailyPromptsCollectionNode) {
                DailyPromptsCollectionNode treeNode = (DailyPromptsCollectionNode) item;
                if (treeNode.getDeliveryMonth().equals(
                        commdTradable.getContractMonths())
                        && commdTradable.getCommodity2().equals(treeNode.getCommodity())) {
                    return treeNode;
                }
            }
        }
        return null;
    }

    /**
     * Options, strategies and cash items that are not daily-prompts are ignored. A missing
     * collection is created; either way it is passed to addChild with true, and the tradable then
     * goes into it.
     */
    public void addTradable(Tradable tradable) {
        if (isDailyPromptsTradable(tradable)) {
            DailyPromptsCollectionNode collectionNode = findDailyPromptsNode(tradable);
            if (collectionNode == null) {
                collectionNode = new DailyPromptsCollectionNode(
                        this,
                        tradable.getCommodity2(),
                        ((CommodityTradable) tradable).getContractMonths(),
                        treeModel);
            }
            addChild(collectionNode, true);
            collectionNode.addTradable(tradable, true);
        } else if (isPlainTradable(tradable)) {
            addTradable(tradable, true);
        }
    }

    private boolean isDailyPromptsTradable(Tradable tradable) {
        // Both tests are needed: a daily-prompts tradable of any other subtype is not collected
        // and is judged by isPlainTradable instead.
        return (tradable.getTradableType() == Tradable.Type.DAILY_PROMPTS) && (tradable.getSubtype() == 0);
    }

    @Override
    protected TreeNode findNode(Tradable tradable) {
        if (isDailyPromptsTradable(tradable)) {
            // The collection of the contract's month and market, as addTradable finds it.
            DailyPromptsCollectionNode collectionNode = findDailyPromptsNode(tradable);
            return collectionNode == null ? null : collectionNode.findNode(tradable);
        }
        // Direct children are matched by tradable identity (==).
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Object object = iter.next();
            if (object instanceof TradableTreeNode
                    && ((TradableTreeNode) object).getTradable() == tradable) {
                return (TreeNode) object;
            }
        }
        return null;
    }

    @Override
    protected void onLoadChildren() {
        if (!loaded) {
            // A null model leaves the node empty but still marks it loaded.
            ListModel tradables = getTradables();
            if (tradables != null) {
                for (int i = 0; i < tradables.getSize(); ++i) {
                    Tradable tradable = (Tradable) tradables.getElementAt(i);                    
                    // Keeps only tradables that isMatchingTradable accepts and that are not
                    // options, strategies or cash items.
                    if (isMatchingTradable(tradable) && isPlainTradable(tradable)) {
                        TreeNode node = createTradableNode(tradable);
                        addChild(node);
                    }
                }
            }
            loaded = true;
        }
    }

    /**
     * Judged by runtime class, not by getTradableType.
     */
    private boolean isPlainTradable(Tradable tradable) {
        return !((tradable instanceof Option)
                || (tradable instanceof Strategy) || (tradable instanceof CashItem));
    }

    protected ListModel getTradables() {
        return commodity == null ? null : commodity.getTradablesModel();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Equality rests on the label alone, ignoring case, so any two outright nodes with the same
     * resource label are equal whatever their markets.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof TPOutrightNode) {
            TPOutrightNode other = (TPOutrightNode) obj;
            return label.equalsIgnoreCase(other.label);
        } else {
            return false;
        }
    }

    @Override
    public Comparable getSortKey() {
        return label;
    }
}
