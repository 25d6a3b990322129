/*
 * Builds the selector tree below one exchange. At construction it sorts the exchange's markets
 * into futures, options and other groups. It creates a futures node (left out in an options-only
 * tree), an options node, and a direct child for each other market. An exchange without markets
 * instead gets tradable nodes straight away, kept current by a list listener. Later changes come
 * in through the overridden hooks: updateEntry adds market or tradable nodes, while addTradable
 * and addEntry remove them, and addCommodityChild creates the futures or options node if loading
 * did not.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class TPExchangeNode extends AbstractExchangeNode implements TableRowEntryListener {
    /**
     * Null until loading finds a futures market or addCommodityChild adds one.
     */
    private TPFuturesNode futuresNode;
    private TPOptionsNode optionsNode;

    public TPExchangeNode(TreeNode treeNode, Exchange exchange, SelectorTreeModel treeModel) {
        super(treeNode, exchange, treeModel);
        // Listens for the exchange's connectivityStatus property; the listener is registered
        // before the children are loaded.
        exchange.addPropertyChangeListener("connectivityStatus", new ExchangeListener());
        onLoadChildren();
    }

    @Override
    protected void onLoadChildren() {
        if (loaded) {
            return;
        }
        loaded = true;
        Set<Market> futuresCommodities = new HashSet<Market>();
        Set<Market> optionsCommodities = new HashSet<Market>();
        Set<Market> otherCommodities = new HashSet<Market>();
        ListModel commodities = exchange.getCommodities();
        // A null market list is treated as empty.
        for (int i = 0; commodities != null && i < commodities.getSize(); ++i) {
            Market commodity = (Market) commodities.getElementAt(i);
            // The futures test runs first, so a market passing both tests goes to the futures
            // group.
            if (SelectorUtil.isFuturesTradable(commodity, this)) {
                futuresCommodities.add(commodity);
            } else if (SelectorUtil.isOptionNode(commodity, this)) {
                optionsCommodities.add(commodity);
            } else {
                otherCommodities.add(commodity);
            }
        }

        // In an options-only tree futures markets are dropped altogether; they do not fall back
        // into the other group.
        if (!futuresCommodities.isEmpty()
                && treeModel.getType() != SelectorTreeModel.SelectorType.OPTIONS) {
            futuresNode = new TPFuturesNode(
                    new Vector<Market>(futuresCommodities), this, treeModel);
            addChild(futuresNode);
        }
        if (!optionsCommodities.isEmpty()) {
            optionsNode = new TPOptionsNode(new Vector<Market>(
                    optionsCommodities), this, treeModel);
            addChild(optionsNode);
        }
        addCommodityNodes(otherCommodities);

        // An exchange without markets lists its tradables directly under this node.
        if (!exchange.usesCommodities()) {
            ListModel tradables = exchange.getTradables();
            if (SelectorUtil.getUniqueTradables(exchange) != null) {
                // The listener shares this node's children vector and is attached before the first
                // pass, so later list changes land in the same children.
                SelectorTradableListListener listener = new SelectorTradableListListener(
                        children, this, treeModel, exchange);
                tradables.addListDataListener(listener);
                for (int i = 0; i < tradables.getSize(); ++i) {
                    Tradable tradable = (Tradable) tradables.getElementAt(i);    
                    // By operator precedence this reads: ALL, or FAVOURITES, or STRATEGIES with a
                    // strategy tradable, or OPTIONS with an option tradable; for example a future
                    // passes in an ALL tree but not in an OPTIONS tree.
                    if (treeModel.getType() == SelectorTreeModel.SelectorType.ALL
                            || treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES
                            || treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES
                            && (tradable.getTradableType() == Tradable.Type.STRATEGY)
                            || treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS
                            && (tradable.getTradableType() == Tradable.Type.OPTION)) {
                        if (isMatchingTradable(tradable)) {
                            // Appended straight to the vector, bypassing addChild.
                            children.addElement(createTradableNode(tradable));
                        }
                    }
                }
            }
        }
    }

    private void addCommodityNodes(Set<Market> commodities) {
        if (!commodities.isEmpty()) {
            for (Iterator<Market> i = commodities.iterator(); i.hasNext();) {
                TPCommodityNode commodityNode = SelectorUtil.createCommodityNode(this, treeModel, i
                        .next());
                if (commodityNode != null) {
                    addChild(commodityNode);
                }
            }
        }
    }
    
    /**
     * Routes by tradable kind: futures or cash to the futures node, options to the options node,
     * anything else among direct children; null when no node holds the market.
     */
    public TPCommodityNode findCommodityNode(Tradable tradable) {
        TPCommodityNode node = null;
        Market commodity = tradable.getCommodity2();
        
        if (SelectorUtil.isFuturesOrCash(tradable)) {
            node = futuresNode.findCommodityNode(commodity);
        } else if (SelectorUtil.isOptionTradable(tradable)){
            node = optionsNode.findCommodityNode(commodity);
        } else {
            node = findChildCommodityNode(commodity);
        }
               
        return node;
    }    

    /**
     * Same routing as findCommodityNode but keyed by market; a futures market while no futures
     * node exists gives null.
     */
    public TPCommodityNode findCommodityNodeFor(Market commodity) {
        if (SelectorUtil.isFuturesTradable(commodity, this)) {
            return futuresNode == null ? null : futuresNode.findCommodityNode(commodity);
        }

        if (SelectorUtil.isOptionNode(commodity, this)) {
            return optionsNode.findCommodityNode(commodity);
        }

        return findChildCommodityNode(commodity);
    }

    /**
     * Markets are compared by identity (==), and only direct children are searched, so markets
     * placed under the futures or options nodes are not found here.
     */
    protected TPCommodityNode findChildCommodityNode(Market commodity) {
        //look only at direct descentents
        for (int i = 0; i < children.size(); ++i) {
            TreeNode treeNode = children.get(i);
            if (treeNode instanceof TPCommodityNode) {
                TPCommodityNode node = (TPCommodityNode) treeNode;
                if (node.getCommodity() == commodity) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Creates the futures or options group when it is missing and passes it to addChild with true
     * each time before placing the market under it; any other market becomes a direct child.
     * Returns the new commodity node.
     */
    private TreeNode addCommodityChild(Market commodity) {
        if (SelectorUtil.isFuturesTradable(commodity, this)) {
            if (futuresNode == null) {
                futuresNode = new TPFuturesNode(new Vector<Market>(), this,
                        treeModel);
            }
            addChild(futuresNode, true);
            return futuresNode.addCommodityNode(commodity);
        } else if (SelectorUtil.isOptionNode(commodity, this)) {
            if (optionsNode == null) {
                optionsNode = new TPOptionsNode(new Vector<Market>(), this,
                        treeModel);
            }
            addChild(optionsNode, true);
            return optionsNode.addCommodityNode(commodity);
        } else {
            TPCommodityNode node = new TPCommodityNode(this, commodity, treeModel);
            addChild(node, true);
            return node;
        }
    }

    /**
     * Only FUTURE and OPTION have group nodes; any other type, or a group not built yet, gives
     * null.
     */
    public PatsTreeNode getTypeNode(Tradable.Type type) {
        switch (type) {
        case FUTURE:
            return futuresNode;
        case OPTION:
            return optionsNode;
        default:
            return null;
        }
    }


    @Override
    public String toString() {
        return exchange.getShortDisplayName();
    }

    /**
     * Removes the node shown for the given tradable, or an empty commodity node.
     */
    @Override
    protected void addTradable(Tradable tradable) {
        // With markets, only the tradable's node is removed when it exists; the commodity node is
        // removed only when the tradable has no node and the commodity node has no children left.
        if (exchange.usesCommodities()) {
            TPCommodityNode commodityNode = findCommodityNode(tradable);
            if (commodityNode != null) {
                TradableTreeNode tradableNode = (TradableTreeNode) commodityNode.findNode(tradable);
                if (tradableNode != null) {
                    tradableNode.removeFromParent();
                } else if (commodityNode.children.size() == 0) { //empty node - no childs so get rid of it
                    commodityNode.removeFromParent();
                }
            }            
        } else {
            TradableTreeNode node = findTradableNode(tradable);
            if (node != null) {
                node.removeFromParent();
            }
        }
    }

    /**
     * Removes the market's commodity node when the exchange uses markets; otherwise nothing
     * happens.
     */
    @Override
    protected void addEntry(Market entry) {
        if (exchange.usesCommodities()) {
            TPCommodityNode node = findCommodityNodeFor(entry);
            if (node != null) {
                node.removeFromParent();
            }
        }
    }

    /**
     * Finds or creates the market's node, then adds the tradable to it if one is given; without
     * markets, a tradable is added only when no node exists for it yet, so it never appears twice.
     */
    @Override
    protected void updateEntry(Tradable tradable, Market entry) {
        if (exchange.usesCommodities()) {
            TPCommodityNode node = findCommodityNodeFor(entry);
            if (node == null) {
                node = (TPCommodityNode) addCommodityChild(entry);
            } 
            if (tradable != null) {
                node.addTradable(tradable);
            }            
        } else if (tradable != null && findTradableNode(tradable) == null) {
            addTradableNode(tradable);
        }
    }

    /**
     * Goes through insertChild with true, unlike the first load, which appends to the vector
     * directly.
     */
    protected void addTradableNode(Tradable tradable) {
        TreeNode tNode = createTradableNode(tradable);
        insertChild(children, tNode, true);
    }


}
