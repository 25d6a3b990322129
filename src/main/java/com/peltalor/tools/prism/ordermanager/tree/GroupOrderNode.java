package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.StrategySpec2;
import com.peltalor.api.Tradable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * GroupOrderNode is a tree node for an order group and its sub-orders.
 */
public class GroupOrderNode extends DefaultMutableTreeNode implements OrderTreeNode {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private static final long serialVersionUID = -1l;

	private StrategySpec2 basket;

	private Tradable tradable;

	public GroupOrderNode(StrategySpec2 basket) {
		super(basket);
		this.basket = basket;

		if (this.basket == null) {
			return;
		}

		this.tradable = basket.getTradable();

		// completed sub-orders are not shown as principal
		Iterator iterator = this.basket.getSubObjects().iterator();

		while (iterator.hasNext()) {
			Order child = (Order) iterator.next();
			if (child.getDetails().isCompleted()) {
				add(new OrderNode(child, false));
			} else {
				add(new OrderNode(child, true));
			}
		}
	}

	/** 
	 * Returns the value of the column given in columnNumber */
	public Object getColumnValue(int columnNumber) {
		switch (columnNumber) {

		case 0:
			if (basket == null) {
				return null;
			}

			return basket.getDetails().getPATSId();

		case 2:
			if (basket == null) {
				return null;
			}

			return OrderInfo.getShortDescription(basket.getDetails().getOrderState());
			
		case 3:
			return Boolean.FALSE;
		
		case 4:
			if (this.basket == null || this.tradable == null) {
				return null;
			}
			return tradable.getFullDisplayName();

		case 5:
			// side
			if (basket == null) {
				return null;
			}

			Side side = this.basket.getSide();
			if (side != null) {
				return side.toString();
			}

			return null;

		case 6:
			// lots
			if (basket == null) {
				return null;
			}

			return basket.getDetails().getLots();

		case 7:
			if (this.basket == null) {
				return null;
			}
			if (basket.getDetails().getPrice() == null) {
				return null;
			} else {
				return basket.getDetails().getPrice().getDisplayString();
			}

		case 8:
			// last
			if (this.tradable == null) {
				return null;
			}

			Price price = this.tradable.getLevel(Tradable.LAST_PRICE);
			if (price != null) {
				return price.getDisplayString();
			}

			return null;

		case 9:
			if (basket == null) {
				return null;
			}

			return String.valueOf(this.basket.getDetails().getFilledLots())
					+ "/"
					+ String.valueOf(this.basket.getDetails().getWorkingLots());

		case 10:
			if (this.basket == null) {
				return null;
			}
			
	        return this.basket.getDetails().getAveragePrice(true);
			
		case 11:
			if (basket == null) {
				return null;
			}
			// Distance is blank for a completed group or one without a price; otherwise it is the
			// absolute tick distance from the opposite side's best level.
			if (basket.getDetails().isCompleted() || basket.getDetails().getPrice() == null) {
				return null;
			}
			return String.valueOf(OrderUtils.getDistance(basket));

		case 12:
			if (basket == null) {
				return null;
			}
			
			return OrderUtils.getPosition(basket);
			
		default:
			return null;
		}
	}

	/**
	 * Same reconcile steps as ParentOrderNode.updateChildren, but for sub-orders. Sub-orders added
	 * here are always marked principal, unlike the constructor, which checks completion first.
	 */
	public void updateChildren(OrderTreeTableModel model) {
		if (basket == null) {
			return;
		}
		List orders = basket.getSubObjects();
		// orders that already have a node
		List ordersToAdd = new ArrayList();

		List otherNodes = new ArrayList();

		// for every child check to see if it still belongs in the group
		for (int i = 0; i < this.getChildCount(); i++) {
			OrderTreeNode childNode = (OrderTreeNode) children.get(i);
			Order order = childNode.getOrder();
			if (orders.contains(order)) {
				// already contains a node for the order so record the order
				ordersToAdd.add(order);
			} else {
				otherNodes.add(childNode);
			}
		}

		// remove nodes whose orders no longer exist
		for (Iterator iter = otherNodes.iterator(); iter.hasNext();) {
			OrderTreeNode childNode = (OrderTreeNode) iter.next();
			model.removeNode((DefaultMutableTreeNode)childNode);
			
		}

		// New sub-orders go after the existing children, so the model fires a single-index insert
		// event for each.
		List newOrders = ListUtils.subtract(orders, ordersToAdd);
		for (Iterator iter = newOrders.iterator(); iter.hasNext();) {
			Order order = (Order) iter.next();
			model.insertNode(new OrderNode(order, true), this, this.getChildCount());
		}
	}

	/** returns the underlying order */
	public Order getOrder() {
		return basket;
	}

	/**
	 * Returns the object in this node as a String.
	 * 
	 * @return the object in this node as a String
	 */
	public String toString() {
		if (basket == null) {
			return null;
		}
		return basket.getDetails().getPATSId();
	}

}
