/*
 * Tree node for one exchange, filled at construction. When the exchange uses commodities, it gets
 * a CommodityNode for each commodity, or each search result, that has matching tradables allowed
 * by the selector type; otherwise it gets one node per tradable. CFD tradables of every commodity
 * are then added as tradable nodes among the children. Afterwards, CommodityListListener mirrors
 * additions to and removals from the exchange's commodity list. CommodityTradableListListener adds
 * a withheld commodity's node on the first addition to its tradables. updateEntry, addTradable and
 * addEntry add or remove single entries with tree events fired.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class ExchangeNode extends AbstractExchangeNode {
	// Commodities that already have a listener waiting for their tradables.
	private Set<Market> pendingCommodities;

	public ExchangeNode(TreeNode parent, Exchange exchange, SelectorTreeModel treeModel) {
		super(parent, exchange, treeModel);
		exchange.addPropertyChangeListener("connectivityStatus", new ExchangeListener());
        onLoadChildren();
	}
	
	public String toString() {
		return exchange.getShortDisplayName();
	}

	/**
	 * Commodities are compared by identity; non-commodity children are passed over, and null is
	 * returned when none matches.
	 */
	public CommodityNode findCommodityNode(Market commodity) {
		CommodityNode node = null;
		for (int i = 0; i < children.size(); i++) {
			// CFD tradable nodes among the children are skipped.
			if (!(children.elementAt(i) instanceof CommodityNode)) continue;
			CommodityNode commodityNode = (CommodityNode) children.elementAt(i);
			if (commodityNode.getCommodity() == commodity) {
				node = commodityNode;
				break;
			}
		}
		return node;
	}    

    protected void onLoadChildren() {
        // The flag is set before anything else, so later calls return at once and the
        // commodity-list listener is attached only once per node.
        if (!loaded) {
            loaded = true;
            if (exchange.usesCommodities()) {
                ListModel commodities = exchange.getCommodities();
                // The listener watches the full commodity list even when only search results are
                // shown.
                commodities.addListDataListener(new CommodityListListener());
                
                if(hasSearchTerms()) {
                    // The exchange name and search terms 1 and 2 select the commodities; each
                    // result still goes through addCommodityNode's checks.
                    List list = TradableSearcher.getInstance(SessionContext.getSessionContext().getSession()).getSearchCommodities(exchange.getName(), getSearchTerms()[1], getSearchTerms()[2]);
                    for(int i = 0; i < list.size(); i++) {
                        addCommodityNode((Market)list.get(i), false);
                    }                
                }
                else {
                    // Add a node for each commodity.  Not loaded yet though.
                    for (int i = 0; i < commodities.getSize(); i++) {
                        addCommodityNode((Market)commodities.getElementAt(i), false);
                    }
                }
            }
            else {
                // Add a node for each tradable.
                ListModel tradables = exchange.getTradables();
                for (int i = 0; i < tradables.getSize(); i++) {
                    addTradableNode((Tradable)tradables.getElementAt(i), false);
                }
            }        
            // CFD tradables are added after the main fill whether or not the exchange uses
            // commodities; the commodity count alone bounds that loop.
            addTradablesOfType(Tradable.Type.CFD);
        }
    }
	
    /**
     * ALL and FAVOURITES accept any tradable, STRATEGIES only strategies and OPTIONS only options;
     * any other selector type, COMMODITIES included, adds nothing. For example, an option under
     * STRATEGIES is dropped before the search match runs.
     */
    private void addTradableNode(Tradable tradable, boolean fireChanges) {
        if(!(treeModel.getType() == SelectorTreeModel.SelectorType.ALL ||
           treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES ||
           (treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES && (tradable.getTradableType() == Tradable.Type.STRATEGY)) ||
           (treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS && (tradable.getTradableType() == Tradable.Type.OPTION))
           )) {
            return;
        }
        
        if(!isMatchingTradable(tradable)) return;
        TreeNode node = createTradableNode(tradable);	
        insertChild(children, node, fireChanges);
    }
    
    /**
     * Chooses which list is checked for matching tradables: the strategy model for STRATEGIES, the
     * option model for OPTIONS, and the full tradables model otherwise.
     */
    private ListModel getTradableList(Market commodity) {
        if(treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES) {
            return commodity.getModelByType(Tradable.Type.STRATEGY);
        }
        else if(treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS) {
            return commodity.getModelByType(Tradable.Type.OPTION);
        }
        else {
            return commodity.getTradablesModel();
        }
    }
	
    private void addCommodityNode(Market commodity, boolean fireChanges) {
        // A node is added only when hasMatchingTradable is positive and the selector type allows
        // the commodity; STRATEGIES also needs getStockCount above zero and OPTIONS getOptionCount
        // above zero.
        if(hasMatchingTradable(getTradableList(commodity)) > 0 &&
           (treeModel.getType() == SelectorTreeModel.SelectorType.ALL ||
            treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES ||
            treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES ||
           (treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES && (commodity.getStockCount() > 0)) ||
           (treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS && (commodity.getOptionCount() > 0)))) {
            addChild(new CommodityNode(this, commodity, treeModel), fireChanges);
        }
        else {
            // A withheld commodity is remembered, and a one-time listener on its tradables model
            // waits for tradables to arrive.
            if (pendingCommodities == null) {
                pendingCommodities = new HashSet<Market>();
            }
            // Set.add returns false for a commodity already waiting, so repeated calls attach just
            // one listener per commodity.
            if (pendingCommodities.add(commodity)) {
                commodity.getTradablesModel().addListDataListener(new CommodityTradableListListener());
            }
        }
    }	

    /**
     * Commodity nodes come first, ordered by short display name, and every other child sorts after
     * them. A commodity node against a CFD node gives 0 - 1 = -1, and two non-commodity nodes
     * compare as 0, so the stable sort keeps their existing order.
     */
    public void sortChildren() {
        Collections.sort(children, new Comparator<TreeNode>() {
            public int compare(TreeNode o1, TreeNode o2) {
                // CFD tradable nodes sort after the commodity nodes.
                if(!(o1 instanceof CommodityNode) || !(o2 instanceof CommodityNode)) {
                    return (o1 instanceof CommodityNode ? 0 : 1) - (o2 instanceof CommodityNode ? 0 : 1);
                }
                CommodityNode node1 = (CommodityNode)o1;
                CommodityNode node2 = (CommodityNode)o2;
                if(node1 == node2) return 0;

                // A node with a null commodity sorts before the other node.
                if(node1 == null || node1.getCommodity() == null) {
                    return -1;
                }
                else if(node2 == null || node2.getCommodity() == null) {
                    return 1;
                }
                else {
                    return (node1.getCommodity().getShortDisplayName().compareTo(node2.getCommodity().getShortDisplayName()));
                }
            }
        });
    }

    /**
     * With commodities, a missing commodity node is added first, though addCommodityNode may still
     * withhold it, and the tradable then goes into whichever node exists. Without commodities, the
     * tradable gets its own node only when none is found.
     */
    protected void updateEntry(Tradable tradable, Market commodity) {
        if(exchange.usesCommodities()) {
            if (findCommodityNode(commodity) == null) {
                addCommodityNode(commodity, true);
            }
            
            if(tradable != null) {
                CommodityNode commodityNode = findCommodityNode(commodity);
                if (commodityNode != null) {
                    commodityNode.addTradable(tradable);			
                }
            }
        }
        else if((tradable != null) && (findTradableNode(tradable) == null)) {
            addTradableNode(tradable, true);
        }
    }
    
    /**
     * Removes the tradable's node from its commodity node, or from this node when commodities are
     * not used. When the tradable has no node, the commodity node is removed instead if it has no
     * children left.
     */
    protected void addTradable(Tradable tradable) {
        if(exchange.usesCommodities()) {
            CommodityNode commodityNode = findCommodityNode(tradable.getCommodity2());
            if(commodityNode != null) {		
                // The cast requires findNode to return a TradableTreeNode or null.
                TradableTreeNode node = (TradableTreeNode)commodityNode.findNode(tradable);
                if(node != null) {
                    node.removeFromParent();
                }
                else {
                    // We didn't find it in the tree node, so remove the commodity node if it is now empty
                    if(commodityNode.children.size() == 0) {
                        commodityNode.removeFromParent();
                    }
                }
            }
        }
        else {
            TradableTreeNode node = findTradableNode(tradable);
            if(node != null) {
                node.removeFromParent();
            }
        }
    }
    
    /**
     * Removes this commodity's node if there is one; an exchange without commodities is left as it
     * is.
     */
    protected void addEntry(Market commodity) {
        if(exchange.usesCommodities()) {
            // Remove the node for this commodity if we have it
            CommodityNode commodityNode = findCommodityNode(commodity);
            if(commodityNode != null) {
                commodityNode.removeFromParent();
            }
        }
    }

    /**
     * Scans each commodity's model of the given type, skipping a null model, and inserts matching
     * tradables without firing tree events.
     */
    private void addTradablesOfType(Tradable.Type type) {
        for(int i = 0; i < exchange.getCommoditiesCount(); i++) {
            Market commodity = (Market)exchange.getCommodities().getElementAt(i);
            ListModel model = commodity.getModelByType(type);
            if(model != null) {
                for(int j = 0; j < model.getSize(); j++) {
                    Tradable tradable = (Tradable)model.getElementAt(j);
                    if(isMatchingTradable(tradable)) {
                        insertChild(children, createTradableNode(tradable), false);
                    }
                }
            }
        }
    }
      
    
    /**
     * Keeps this node's commodity children in step with the exchange's commodity list and fires
     * the matching tree events.
     */
    private class CommodityListListener implements ListDataListener {
        public void intervalAdded(ListDataEvent listDataEvent) {
            int start = listDataEvent.getIndex0();
            int finish = listDataEvent.getIndex1();
            int count = 0;
            // Defaults to the end of children, for when no commodity child sorts after the new
            // name.
            int index = children.size();
            Market mar = (Market)exchange.getCommodities().getElementAt(start);
            // Only the first commodity of the interval is tested against search term 1; when it
            // fails, the whole interval is skipped.
            if(!matchesPrefix(getSearchTerms()[1], mar.getName())) return;

            // Get position where to insert
            for(Iterator iter = children.iterator(); iter.hasNext();) {
                Object node = iter.next();
                // The insert position comes from the first commodity child whose name sorts after
                // the new one; the whole interval goes in at that point in a row.
                if(node instanceof CommodityNode && ((CommodityNode)node).getCommodity().getName().compareTo(mar.getName()) > 0) {
                    index = count;
                    break;
                }
                count++;
            }

            // Positions run in a row from the insert point: an interval of three inserted at
            // position 2 gives indices 2, 3 and 4.
            int[] indices = new int[finish - start + 1];
            for(int i = 0; i < indices.length; i++, start++, index++) {
                mar = (Market)exchange.getCommodities().getElementAt(start);
                children.insertElementAt(new CommodityNode(ExchangeNode.this, mar, treeModel), index);
                indices[i] = index;
            }
            treeModel.nodesWereInserted(ExchangeNode.this, indices);
        }
    
        /**
         * The event's indexes are not used. Every commodity child whose commodity is no longer in
         * the source list, compared by identity, is removed, and its old position is reported in
         * ascending order. For example, children A, CFD, B with B gone report index 2.
         */
        public void intervalRemoved(ListDataEvent listDataEvent) {
            ListModel model = (ListModel)listDataEvent.getSource();
            List toBeHidden = new ArrayList();
            List indices = new ArrayList();
            LinkedList indicesCounts = new LinkedList();
            for(int i = 0; i < children.size(); i++) {
                if(!(children.get(i) instanceof CommodityNode)) continue;
                CommodityNode node = (CommodityNode)children.get(i);
                boolean found = false;
                Market m = node.getCommodity();
                for(int j = 0; !found && (j < model.getSize()); j++) {
                    Object modelMar = model.getElementAt(j);
                    if(m == modelMar) {
                        found = true;
                    }
                }
                if(!found) {
                    toBeHidden.add(node);
                    indices.add(new Integer(i));
                    indicesCounts.add(new Integer(i));
                }
            }	
            int[] is = new int[indicesCounts.size()];
            int k = 0;
            for(Iterator iter = indicesCounts.iterator(); iter.hasNext();) {
                Integer i = (Integer)iter.next();
                is[k++] = i.intValue();
            }
            // Children are removed first, and then nodesWereRemoved reports the positions they
            // held before removal.
            children.removeAll(toBeHidden);		
            treeModel.nodesWereRemoved(ExchangeNode.this, is, toBeHidden.toArray(new CommodityNode[toBeHidden.size()]));		
        }
    
        /**
         * Any content change is reported as a change to this exchange node only.
         */
        public void contentsChanged(ListDataEvent listDataEvent) {
            treeModel.nodeChanged(ExchangeNode.this);
        }
    }
    
    /**
     * Attached by addCommodityNode to a withheld commodity's tradables model. On the first
     * addition it inserts a CommodityNode for that commodity and detaches itself.
     */
    private class CommodityTradableListListener implements ListDataListener {
        public void intervalAdded(ListDataEvent listDataEvent) {
            ListModel listModel = (ListModel)listDataEvent.getSource();
            // The commodity comes from element 0 of the list, not from the event's interval.
            Tradable nc = (Tradable)listModel.getElementAt(0);
            Market mar = nc.getCommodity2();
            String commodityName = mar.getShortDisplayName();
            // The insert happens only when the event came from that commodity's own tradables
            // model.
            if(nc.getCommodity2().getTradablesModel() == listDataEvent.getSource()) {
                int index = 0;
                // The position counts leading children that are not commodity nodes or whose short
                // display name sorts before the new one, stopping at the first that does not.
                // Children A, C plus new B give index 1.
                for(int i = 0; i < children.size(); i++) {
                    if(!(children.elementAt(i) instanceof CommodityNode)) { index++; continue; }
                    String commodityName2 = ((CommodityNode)children.elementAt(i)).getCommodity().getShortDisplayName();
                    if(commodityName.compareTo(commodityName2) > 0) {
                        index++;
                    }
                    else {
                        break;
                    }
                }
                children.insertElementAt(new CommodityNode(ExchangeNode.this, mar, treeModel), index);
                treeModel.nodesWereInserted(ExchangeNode.this, new int[] { index });
            }
            
            // The listener detaches and clears the pending entry whether or not a node was
            // inserted, so a later addCommodityNode call can register a fresh one.
            listModel.removeListDataListener(this);
            if (pendingCommodities != null) {
                pendingCommodities.remove(mar);
            }
        }

        public void intervalRemoved(ListDataEvent listDataEvent) {
        }

        public void contentsChanged(ListDataEvent listDataEvent) {
        }

    }	
}
