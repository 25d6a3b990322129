/*
 * Builds the daily-prompts branch under a commodity. Subtype 1 tradables (spreads) become direct
 * tradable children, while subtype 0 tradables are grouped into one DailyPromptsCollectionNode per
 * delivery month. onLoadChildren does the first fill from the commodity's daily-prompts model,
 * putting spreads first in expiry order and then the month nodes in the months' natural order.
 * addTradable extends the tree as tradables arrive later, reusing a month node found by
 * findCollectionNode. findNode routes a lookup by subtype to the matching spread or month node,
 * and all three ignore other subtypes.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class DailyPromptsNode extends BaseParentTreeNode {
	/**
	 * Label returned by toString; it is not used for sorting or lookups here.
	 */
	private String name;
    
	public DailyPromptsNode(PatsTreeNode parent, Market commodity, String name, SelectorTreeModel treeModel) {
		super(parent, treeModel);
		this.commodity = commodity;
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
	
	public void addTradable(Tradable tradable) {
		// The cast requires every tradable passed in to be a CommodityTradable; any other type
		// throws ClassCastException.
		CommodityTradable c = (CommodityTradable) tradable;
		if(c.getSubtype() == 1) {
			addTradable(tradable, true);
		}
		else if(c.getSubtype() == 0) {
			// We're a daily promts - there should be a collectionNode in here.  If not create one.
			DailyPromptsCollectionNode node = findCollectionNode(c);
			if(node == null) {
				node = new DailyPromptsCollectionNode(this, commodity, c.getContractMonths(), treeModel);
			}
			// The month node is passed to addChild even when it was found among the children, and
			// then the tradable is added inside it.
			addChild(node, true);
			node.addTradable(tradable, true);
		}
	}
	
	private DailyPromptsCollectionNode findCollectionNode(CommodityTradable c) {
		// Linear scan that skips non-month children and returns the first month node whose
		// delivery month equals the tradable's, or null when none does.
		for(TreeNode node : children) {
			if(node instanceof DailyPromptsCollectionNode) {
                DailyPromptsCollectionNode node1=(DailyPromptsCollectionNode)node;
				if(node1.getDeliveryMonth().equals(c.getContractMonths())) {
					return node1;
				}
			}
		}
		return null;
	}
	
	protected void onLoadChildren() {
		// Go through the list.  First add all the spreads.
		// Then create the collection nodes.
		ListModel model = commodity.getModelByType(Tradable.Type.DAILY_PROMPTS);
		// Months are kept without duplicates through contains, which uses equals; twelve subtype 0
		// tradables spread over three months yield three collection nodes.
		List deliveryMonths = new ArrayList();
		List spreads = new ArrayList();
		for(int i = 0; i < model.getSize(); i++) {
			CommodityTradable c = (CommodityTradable) model.getElementAt(i);
            // Tradables failing the search match are dropped before either branch, so a month with
            // no matching tradable gets no node.
            if(!isMatchingTradable(c)) continue;

			if(c.getSubtype() == 1) {
				// It's a spread.
				spreads.add(createTradableNode(c));
			}
			else if(c.getSubtype() == 0) {
				Contract h = c.getContractMonths();
				if(!deliveryMonths.contains(h)) {
					deliveryMonths.add(h);
				}
			}
		}
		// Spreads are sorted by expiry with PromptsComparator and added before any month node, so
		// in this fill they always precede the months.
		Collections.sort(spreads, new PromptsComparator());
		for(TreeNode node : (List<TreeNode>)spreads) {
			addChild(node);
		}
		// The months sort by their natural ordering, so every collected Contract must be
		// Comparable or the sort throws ClassCastException.
		Collections.sort(deliveryMonths);
		for(Contract h : (List<Contract>)deliveryMonths) {
			addChild((TreeNode) new DailyPromptsCollectionNode(this, commodity, h, treeModel));
		}
		loaded = true;
	}
	
	/**
	 * Spread lookups compare tradables by identity with ==. Subtype 0 lookups return whatever the
	 * matching month node's findNode gives, even null, without checking the remaining children.
	 */
	public TreeNode findNode(Tradable tradable) {
		for(int i = 0; i < children.size(); i++) {
			TreeNode node = children.get(i);
			if(tradable.getSubtype() == 1) {
				if(node instanceof TradableTreeNode) {
                    TradableTreeNode node1 = (TradableTreeNode)node;
					if(node1.getTradable() == tradable) {
						return node1;
					}
				}
			}
			else if(tradable.getSubtype() == 0) {
				if(node instanceof DailyPromptsCollectionNode) {
                    DailyPromptsCollectionNode node1 = (DailyPromptsCollectionNode)node;
					CommodityTradable c = (CommodityTradable) tradable;
					if(node1.getDeliveryMonth().equals(c.getContractMonths())) {
						return node1.findNode(tradable);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Orders TradableTreeNode pairs by expiry date and treats any other pair as equal; in this
	 * class it sorts only the spread list.
	 */
	private class PromptsComparator implements Comparator {
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			if((o1 instanceof TradableTreeNode) && (o2 instanceof TradableTreeNode)) {
				Tradable tradable1 = ((TradableTreeNode)o1).getTradable();
				Tradable tradable2 = ((TradableTreeNode)o2).getTradable();
				return tradable1.getExpiryDate().compareTo(tradable2.getExpiryDate());
			}
			else
				return 0;
		}
	
	}
}
