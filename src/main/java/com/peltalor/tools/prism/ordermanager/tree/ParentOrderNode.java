/*
 * Tree node for a Prism strategy order whose children are OrderGroupNode nodes, one per entry of
 * getVirtualStrategyOrders when the node is built. Later calls to updateChildren bring those
 * children in line with the order's current list, going through the table model so views receive
 * insert and remove events. getColumnValue supplies the strategy row: identifier, state, contract,
 * side, lots, price, last price and fill counts, FALSE for principal, and empty strings for
 * columns 10 to 12.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.CompositeSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * ParentOrderNode holds a Prism strategy; its children are the nodes of the
 * strategy's legs.
 */
public class ParentOrderNode extends DefaultMutableTreeNode implements
		OrderTreeNode {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
	
	private static final long serialVersionUID = -1l;

	// The underlying order object
	private PrismOrder parentOrder;

	private Tradable tradable;

	/**
	 * Constructor requires an order object to create an order node with the
	 * underlying order represented.
	 * 
	 * @param newOrder
	 *            the underlying order object
	 */
	public ParentOrderNode(PrismOrder newOrder) {
		super(newOrder);
		this.parentOrder = newOrder;

		// A null order leaves the node with no tradable and no children, and the columns that read
		// the order return null.
		if (parentOrder == null) {
			return;
		}
		this.tradable = parentOrder.getTradable();

		this.addChildNodes();
	}

	private void addChildNodes() {
		Iterator iterator = this.parentOrder.getVirtualStrategyOrders().iterator();

		while (iterator.hasNext()) {
			CompositeSpec child = (CompositeSpec) iterator.next();
			add(new OrderGroupNode(child));
		}
	}

	/**
	 * Reconciles children in passes: scan, then refresh kept children, remove stale ones, and
	 * append new ones, so no child is removed while the index loop still walks the children list.
	 */
	public void updateChildren(OrderTreeTableModel model) {
		if (parentOrder == null) {
			return;
		}
		List legs = parentOrder.getVirtualStrategyOrders();
		List newLegs = new ArrayList();
		
		List baskets = new ArrayList();
		List otherNodes = new ArrayList();
		
		for (int i = 0; i < this.getChildCount(); i++) {
			OrderTreeNode child = (OrderTreeNode) children.get(i);
			// Every child's order is cast to CompositeSpec and compared with the current leg list
			// by List.contains.
			CompositeSpec group = (CompositeSpec) child.getOrder();
			
			if (legs.contains(group)) {
				// already contains the child leg
				newLegs.add(group);
				baskets.add(child);
			} else {
				// order has been deleted
				otherNodes.add(child);
			}
		}

		// Kept children are refreshed recursively before the removals; they must be OrderGroupNode
		// instances or the cast fails.
		for (Iterator iterator = baskets.iterator(); iterator.hasNext();) {
			OrderGroupNode basket = (OrderGroupNode)iterator.next();
			basket.updateChildren(model);
		}

		for (Iterator iterator = otherNodes.iterator(); iterator.hasNext();) {
			OrderTreeNode node = (OrderTreeNode) iterator.next();
			model.removeNode((DefaultMutableTreeNode)node);
		}

		// Example: legs [A, B, C] with child nodes for A and X keeps and refreshes A, removes X,
		// and appends nodes for B and C at the end in list order.
		List newChildren = ListUtils.subtract(legs, newLegs);
		for (Iterator iter = newChildren.iterator(); iter.hasNext();) {
			CompositeSpec order = (CompositeSpec) iter.next();
			model.insertNode(new OrderGroupNode(order), this, this
					.getChildCount());
		}
	}

	/** returns the root order */
	public Order getOrder() {
		return this.parentOrder;
	}

	/** Returns a given value. */
	public Object getColumnValue(int columnNumber) {
		switch (columnNumber) {

		case 0:
			if (parentOrder == null) {
				return null;
			}

			return parentOrder.getOrderInfo().getPATSId();

		case 2:
			if (parentOrder == null) {
				return null;
			}
			
			return OrderInfo.getShortDescription(parentOrder.getOrderInfo().getOrderState());

		case 3:
			return Boolean.FALSE;
		
		case 4:
			if (tradable == null) {
				return null;
			}
			return tradable.getFullDisplayName();

		case 5:
			// side
			if (parentOrder == null) {
				return null;
			}

			Side side = parentOrder.getSide();
			if (side != null) {
				return side.toString();
			}

			return null;

		case 6:
			//lots
			if (parentOrder == null) {
				return null;
			}
			
			return parentOrder.getOrderInfo().getLots();

		case 7:
			if (parentOrder == null) {
				return null;
			}
			return parentOrder.getOrderInfo().getPrice().getDisplayString();

		case 8:
			// last
			if (tradable == null) {
				return null;
			}

			Price price = tradable.getLevel(Tradable.LAST_PRICE);
			if (price == null) {
				return null;
			} else {
				return price.getDisplayString();
			}
			
		case 9:
			if (parentOrder == null) {
				return null;
			}
			
			return
				String.valueOf(parentOrder.getOrderInfo().getFilledLots()) + "/" +
				String.valueOf(parentOrder.getOrderInfo().getWorkingLots());
			
		// These columns show an empty string on the strategy row, unlike the null returned for
		// unknown columns.
		case 10:
			return "";
			
		case 11:
			// Distance
			return "";	

		case 12:
			return "";
			
		default:
			return null;
		}
	}

	/**
	 * Returns the object in this node as a String.
	 * 
	 * @return the object in this node as a String
	 */
	public String toString() {
		if (parentOrder == null) {
			return null;
		}
		// Returns the same identifier as column 0.
		return parentOrder.getOrderInfo().getPATSId();
	}

}
