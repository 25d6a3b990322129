package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyUtils;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Node holding the strategies of a commodity, with one {@link StrategyTypeNode} per strategy type
 * below it; each type node groups its strategies by delivery contract.
 */
public class StrategiesNode extends BaseParentTreeNode implements ListDataListener {
    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    private String label;

    public StrategiesNode(PatsTreeNode parent, SelectorTreeModel treeModel, Market commodity) {
        super(parent, treeModel);
        this.commodity = commodity;
        this.label = bundle.getString("SelectorStrategies");

        // The type nodes are built now from the strategies the commodity holds; their delivery
        // collections are built when a type node is first expanded. Strategies that arrive later
        // come through intervalAdded.
        ListModel strategies = commodity.getModelByType(Tradable.Type.STRATEGY);
        if (strategies != null) {
            strategies.addListDataListener(this);
        }
        for (int i = 0; strategies != null && i < strategies.getSize(); i++) {
            Tradable tradable = (Tradable) strategies.getElementAt(i);
            if (isMatchingTradable(tradable)) {
                StrategyTypeNode typeNode = getOrCreateTypeNode(tradable, false);
                typeNode.addToModel(((CommodityTradable) tradable).getContractMonths(), tradable);
            }
        }
    }

    /**
     * Adds a strategy that arrived after this node was built, creating its type node if needed.
     * @param tradable the strategy
     */
    public void addTradable(Tradable tradable) {
        if (isMatchingTradable(tradable)) {
            getOrCreateTypeNode(tradable, true).addTradable(tradable);
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        ListModel strategies = (ListModel) e.getSource();
        for (int i = e.getIndex0(); i < e.getIndex1() + 1; i++) {
            addTradable((Tradable) strategies.getElementAt(i));
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
    }

    private StrategyTypeNode getOrCreateTypeNode(Tradable tradable, boolean updateUI) {
        String typeName = getTypeName(tradable);
        for (TreeNode child : children) {
            if ((child instanceof StrategyTypeNode)
                    && ((StrategyTypeNode) child).getDisplayName().equals(typeName)) {
                return (StrategyTypeNode) child;
            }
        }
        StrategyTypeNode typeNode = new StrategyTypeNode(this, commodity, typeName, treeModel,
                new HashMap<Contract, DefaultListModel>());
        addChild(typeNode, updateUI);
        return typeNode;
    }

    private String getTypeName(Tradable tradable) {
        if (tradable instanceof Strategy) {
            return StrategyUtils.getStrategyDisplayName(SessionContext.getSessionContext().getSession(),
                    (Strategy) tradable);
        }
        return label;
    }

    @Override
    public TreeNode findNode(Tradable tradable) {
        for (TreeNode child : children) {
            if (child instanceof StrategyTypeNode) {
                TreeNode node = ((StrategyTypeNode) child).findNode(tradable);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the commodity's index of the strategy type, as the other collection nodes do.
     */
    @Override
    public int count() {
        return commodity.indexOfType(Tradable.Type.STRATEGY);
    }

    @Override
    public void load() {
        commodity.setFilterType(Tradable.Type.STRATEGY);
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
