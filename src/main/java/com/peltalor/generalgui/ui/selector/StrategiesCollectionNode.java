package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;

/**
 * Collection node listing the strategies of one strategy type and one delivery contract of a
 * commodity; the list is kept by the parent {@link StrategyTypeNode}.
 */
public class StrategiesCollectionNode extends CollectionNode {
    private Contract deliveryMonths;

    private ListModel strategies;

    public StrategiesCollectionNode(PatsTreeNode parent, Market commodity, Contract deliveryMonths,
            SelectorTreeModel treeModel, ListModel strategies) {
        super(parent, commodity, deliveryMonths.getShortDisplayName(), treeModel);
        this.deliveryMonths = deliveryMonths;
        this.strategies = strategies;
    }

    /**
     * @return the delivery contract of the strategies in this node
     */
    public Contract getExpiryDate() {
        return deliveryMonths;
    }

    @Override
    protected ListModel getListModel() {
        return strategies;
    }

    @Override
    public Comparable getSortKey() {
        return deliveryMonths;
    }

    /**
     * Returns the commodity's index of the strategy type, not a count of the listed strategies.
     */
    @Override
    public int count() {
        return commodity.indexOfType(Tradable.Type.STRATEGY);
    }

    @Override
    public void load() {
        commodity.setFilterType(Tradable.Type.STRATEGY);
    }
}
