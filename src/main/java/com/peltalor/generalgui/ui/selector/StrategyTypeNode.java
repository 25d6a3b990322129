/*
 * Groups the strategy tradables of one market under a labelled tree node, with one child
 * collection node per contract. Each contract maps to a list model in deliveryModels.
 * onLoadChildren builds the children once, from the non-empty models only. addTradable keeps both
 * sides in step as tradables arrive: it grows the contract's model and finds or creates the
 * matching child. findNode then asks those children in turn for a tradable's node.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class StrategyTypeNode extends BaseParentTreeNode {
    private String displayName;

    /**
     * The field holds the map passed to the constructor, not a copy, so models that addToModel
     * puts in are seen by whoever else holds that map.
     */
    Map<Contract, DefaultListModel> deliveryModels;

    public StrategyTypeNode(PatsTreeNode parent, Market commodity, String label, SelectorTreeModel treeModel,
            Map<Contract, DefaultListModel> deliveryModels) {
        super(parent, treeModel);
        this.displayName = label;
        this.commodity = commodity;
        this.deliveryModels = deliveryModels;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    protected void onLoadChildren() {
        // The loaded flag makes the build run once; models with no elements are skipped so no
        // empty collection node appears.
        if (!loaded) {
            loaded = true;
            Set<Map.Entry<Contract, DefaultListModel>> deliveries = deliveryModels.entrySet();
            for (Map.Entry<Contract, DefaultListModel> delivery : deliveries) {
                ListModel model = delivery.getValue();
                if (model.getSize() > 0) {
                    relocateChild(new StrategiesCollectionNode(this, commodity, delivery.getKey(), treeModel, model));
                }
            }
        }
    }

    /**
     * Casts to CommodityTradable, so any other tradable throws ClassCastException. The model is
     * updated first, then an existing child with the same market and contract is reused or a new
     * one made; addChild with true is called in both cases before the tradable goes into the
     * collection node.
     */
    public void addTradable(Tradable tradable) {
        Contract deliveryMonths = ((CommodityTradable) tradable).getContractMonths();
        Market commodity = tradable.getCommodity2();
        DefaultListModel collectionModel = addToModel(deliveryMonths, tradable);
        StrategiesCollectionNode collectionNode = findCollectionNode(deliveryMonths, commodity);
        if (collectionNode == null) {
            collectionNode = new StrategiesCollectionNode(this, tradable.getCommodity2(), deliveryMonths, treeModel,
                    collectionModel);
        }
        addChild(collectionNode, true);
        collectionNode.addTradable(tradable, true);
    }

    /**
     * The first tradable for a contract creates and stores its model; a tradable already in the
     * model (by equals) is not added again, so repeated calls for it leave the model unchanged.
     */
    protected DefaultListModel addToModel(Contract deliveryMonths, Tradable tradable) {
        //add tradable to the list of tradable for the appropriate collection
        DefaultListModel model = deliveryModels.get(deliveryMonths);
        if (model == null) {
            model = new DefaultListModel();
            this.deliveryModels.put(deliveryMonths, model);
        }
        if (!model.contains(tradable)) {
            model.addElement(tradable);
        }
        return model;
    }

    /**
     * A child matches only when both market and contract are equal; children of other kinds are
     * passed over, and null is returned when none matches, which makes addTradable create a node.
     */
    protected StrategiesCollectionNode findCollectionNode(Contract deliveryMonths, Market commodity) {
        for (Iterator i = children.iterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof StrategiesCollectionNode) {
                StrategiesCollectionNode node = (StrategiesCollectionNode) next;
                if (node.getCommodity().equals(commodity) && deliveryMonths.equals(node.getExpiryDate())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Equality rests only on market and label; children and contract models play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof StrategyTypeNode) {
            StrategyTypeNode other = (StrategyTypeNode) obj;
            return other.commodity.equals(commodity)
                    && other.displayName.equals(displayName);
        } else {
            return false;
        }
    }

    /**
     * An empty model adds nothing, the same rule onLoadChildren applies.
     */
    protected void addCollectionNode(Contract deliveryMonths, ListModel model, boolean sort) {
        if (model.getSize() != 0) {
            addChild(new StrategiesCollectionNode(this, commodity, deliveryMonths, treeModel, model), sort);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Treats every child as a StrategiesCollectionNode and returns the first non-null answer from
     * them, or null when none finds the tradable or there are no children.
     */
    @Override
    public TreeNode findNode(Tradable tradable) {
        TreeNode tt = null;
        StrategiesCollectionNode node;
        for (int i = 0; i < children.size(); ++i) {
            node = (StrategiesCollectionNode) children.elementAt(i);
            tt = node.findNode(tradable);
            if (tt != null) {
                return tt;
            }
        }
        return tt;
    }

    @Override
    public Comparable getSortKey() {
        return displayName;
    }

}
