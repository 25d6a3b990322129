/*
 * Provides a tree node whose list is the commodity's combined model, filtered to CashItem entries
 * of subtype 1 whose short display name passes matchesPrefix against the third search term.
 * Anything the tree model lists as removed is left out. load sorts the commodity, and count
 * reports the commodity's own row count.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CashItem;
import com.peltalor.api.Market;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import javax.swing.ListModel;

/**
 * Collection node showing the settlement markets of a commodity, filtered by the
 * current search terms.
 */
public class SettlementMarketCollectionNode extends CollectionNode {
    public SettlementMarketCollectionNode(PatsTreeNode parent, Market commodity, String name, SelectorTreeModel treeModel) {
        super(parent, commodity, name, treeModel);
    }
	
    public void load() {
        commodity.sort();
    }
	
    public int count() {
        return commodity.getRowCount();
    }
    
    protected ListModel getListModel() {
        // A new wrapper, with its own filter, is built over the commodity's combined model on
        // every call.
        FilteredSortedListModel model = new FilteredSortedListModel(commodity.getCombinedModel());            
        model.setFilter(new Filter() {
               public boolean accepts(Object object) {
                   // Checked before the type test, so an object the tree model has removed stays
                   // hidden even when it would otherwise match.
                   if (treeModel.getRemovedObjects().contains(object)) return false;   
                   if(object instanceof CashItem) {
                       CashItem q = (CashItem)object;
                       // Settlement markets are the subtype 1 CashItems; minute markets are subtype 0.
                       return q.getSubtype() == 1 && matchesPrefix(getSearchTerms()[2], q.getShortDisplayName());
                   }
                   else
                       return false;
               }
        });
        return model;
    }

    public Comparable getSortKey() {
        return name;
    }
    
}
