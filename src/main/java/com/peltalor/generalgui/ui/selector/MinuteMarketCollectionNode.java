/*
 * Builds a new filtered and sorted view over the commodity's combined model each time getListModel
 * is called. An entry shows only when the tree model has not removed it and it is a CashItem of
 * subtype 0 whose short display name matches search term 2. load asks the commodity to sort, and
 * count reports its row count.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CashItem;
import com.peltalor.api.Market;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import javax.swing.ListModel;

/**
 * Collection node showing the minute markets of a commodity, filtered by the
 * current search terms.
 */
public class MinuteMarketCollectionNode extends CollectionNode {
    public MinuteMarketCollectionNode(PatsTreeNode parent, Market commodity, String name, SelectorTreeModel treeModel) {
        super(parent, commodity, name, treeModel);
    }
	
    public void load() {
        commodity.sort();
    }
	
    public int count() {
        return commodity.getRowCount();
    }
    
    protected ListModel getListModel() {
        FilteredSortedListModel model = new FilteredSortedListModel(commodity.getCombinedModel());            
        model.setFilter(new Filter() {
               public boolean accepts(Object object) {
                   // The removed-objects check comes first, so an entry the tree has removed stays
                   // hidden even when it matches the search.
                   if (treeModel.getRemovedObjects().contains(object)) return false;   
                   if(object instanceof CashItem) {
                       CashItem q = (CashItem)object;
                       return q.getSubtype() == 0 && matchesPrefix(getSearchTerms()[2], q.getShortDisplayName());
                   }
                   else
                       return false;
               }
        });
        return model;
    }

    /**
     * The name given to the constructor is the sort key.
     */
    public Comparable getSortKey() {
        return name;
    }
    
}
