/*
 * Lists the subtype 0 tradables of one delivery month under a daily-prompts parent, ordered by
 * expiry date. The month gives the node its label. Together with the commodity, the month also
 * decides equality, so a parent can look up an existing node for a month before making a new one.
 * getListModel rebuilds its list from the month's strikes on every call. It keeps only tradables
 * that pass the node's search match.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.util.SortedListModel;

import java.util.Comparator;

import javax.swing.ListModel;

public class DailyPromptsCollectionNode extends CollectionNode {
	/**
	 * The contract whose strikes feed getListModel; it is also the sort key and half of the
	 * equality test.
	 */
	private Contract deliveryMonth;

	public DailyPromptsCollectionNode(PatsTreeNode parent, Market commodity, Contract deliveryMonth, SelectorTreeModel treeModel) {
		super(parent, commodity, deliveryMonth.getShortDisplayName(), treeModel);
		this.deliveryMonth = deliveryMonth;		
	}
	
	/**
	 * Two nodes are equal when both commodity and delivery month are equal by equals, so two nodes
	 * built separately for the same month match.
	 */
	public boolean equals(Object o) {
            if(this == o) 
                return true;
            
            if(o instanceof DailyPromptsCollectionNode) {
                DailyPromptsCollectionNode node = (DailyPromptsCollectionNode)o;
                return node.commodity.equals(commodity) && node.deliveryMonth.equals(deliveryMonth);
            }
            else
                return false;
	}		

    public Comparable getSortKey() {
        return getDeliveryMonth();
    }
	
	public Contract getDeliveryMonth() {
		return deliveryMonth;
	}
        
        protected ListModel getListModel() {
            // Two tradables compare by expiry date; any other pair compares as equal.
            SortedListModel sorted = new SortedListModel(new Comparator() {
                public int compare(Object o1, Object o2) {
                    if((o1 instanceof Tradable) && (o2 instanceof Tradable)) 
                        return ((Tradable) o1).getExpiryDate().compareTo(((Tradable)o2).getExpiryDate());
                    else
                        return 0;
                }
            });
            
            // Every strike of the month is visited, so the list is only as current as the
            // contract's strikes model at the time of the call.
            ListModel strikes = deliveryMonth.getStrikes();
            for(int i = 0; i < strikes.getSize(); i++) {
                Tradable elementAt = (Tradable)strikes.getElementAt(i);
                // Only subtype 0 tradables that match the search are listed
                if((elementAt.getSubtype() == 0) && isMatchingTradable(elementAt)) {
                    sorted.add(elementAt);
                }
            }
            
            return sorted;
        }

    /**
     * Returns the commodity's indexOfType for the daily-prompts type rather than counting the list
     * built here.
     */
    public int count() {
        return commodity.indexOfType(Tradable.Type.DAILY_PROMPTS);
    }

    /**
     * Sets the commodity's filter type to daily prompts.
     */
    public void load() {
        commodity.setFilterType(Tradable.Type.DAILY_PROMPTS);  
    }
}
