/*
 * Tree node for a LegSpec strategy order whose children are OrderNode rows for its sub-orders,
 * each created with principal set to false. The constructor builds the children once, and
 * updateChildren later matches them to getSubObjects through the table model, which fires the
 * insert and remove events. getColumnValue fills the strategy row from the strategy's details and
 * tradable. The model shows a go-to-market icon only on the OrderNode children of this node type.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

/**
 * StrategyOrderNode is a tree node for a strategy order and its sub-orders.
 */
public class StrategyOrderNode extends DefaultMutableTreeNode implements OrderTreeNode {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private static final long serialVersionUID = -1l;

	private LegSpec strategy;

	private Tradable tradable;

	public StrategyOrderNode(LegSpec strat) {
		super(strat);
		this.strategy = strat;

		// With a null strategy the node has no tradable and no children, and every column except 3
		// returns null.
		if (this.strategy == null) {
			return;
		}

		this.tradable = this.strategy.getTradable();

		Iterator iterator = this.strategy.getSubObjects().iterator();

		while (iterator.hasNext()) {
			Order child = (Order) iterator.next();
			add(new OrderNode(child, false));
		}
	}

	/** 
	 * Returns the value of the column given in columnNumber */
	public Object getColumnValue(int columnNumber) {
		switch (columnNumber) {

		case 0:
			if (strategy == null) {
				return null;
			}

			return strategy.getDetails().getPATSId();
			
		case 2:
			if (strategy == null) {
				return null;
			}

			return OrderInfo.getShortDescription(strategy.getDetails().getOrderState());
			
		case 3:
			return Boolean.FALSE;
		
		case 4:
			if (this.strategy == null || this.tradable == null) {
				return null;
			}
			return tradable.getFullDisplayName();

		case 5:
			// side
			if (strategy == null) {
				return null;
			}

			Side side = this.strategy.getSide();
			if (side != null) {
				return side.toString();
			}

			return null;

		case 6:
			// lots
			if (strategy == null) {
				return null;
			}

			return strategy.getDetails().getLots();

		case 7:
			if (this.strategy == null) {
				return null;
			}
			if (strategy.getDetails().getPrice() == null) {
				return null;
			} else {
				return strategy.getDetails().getPrice().getDisplayString();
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
			if (strategy == null) {
				return null;
			}

			// Shown as filled/working, for example 3 filled and 2 working lots gives "3/2".
			return String.valueOf(this.strategy.getDetails().getFilledLots())
					+ "/"
					+ String.valueOf(this.strategy.getDetails().getWorkingLots());

		case 10:
			if (this.strategy == null) {
				return null;
			}
	        return this.strategy.getDetails().getAveragePrice(true);
			
		case 11:
			if (strategy == null) {
				return null;
			}
			// Distance is left blank for completed strategies or ones without a price, so
			// OrderUtils.getDistance never falls back to 0 for a missing price here.
			if (strategy.getDetails().isCompleted() || strategy.getDetails().getPrice() == null) {
				return null;
			}
			return String.valueOf(OrderUtils.getDistance(strategy));
			
		case 12:
			if (strategy == null) {
				return null;
			}
			
			return OrderUtils.getPosition(strategy);
			
		default:
			return null;
		}
	}

	/**
	 * The scan only records which children to keep or remove; removals happen after the loop so
	 * the index walk over children is not shifted.
	 */
	public void updateChildren(OrderTreeTableModel model) {
		if (strategy == null) {
			return;
		}
		List orders = strategy.getSubObjects();
		// orders that already have a node
		List ordersToAdd = new ArrayList();

		List otherNodes = new ArrayList();

		// for every child check to see if it still belongs in the strategy
		for (int i = 0; i < this.getChildCount(); i++) {
			OrderTreeNode childNode = (OrderTreeNode) children.get(i);
			Order order = childNode.getOrder();
			// Matching uses List.contains, so equality of the order objects decides whether a node
			// is kept.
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

		// ListUtils.subtract leaves the sub-orders with no node yet; for sub-orders [A, B, C] and
		// nodes for A and X, X is removed and B and C are appended.
		List newOrders = ListUtils.subtract(orders, ordersToAdd);
		for (Iterator iter = newOrders.iterator(); iter.hasNext();) {
			Order order = (Order) iter.next();
			// New children get principal false, matching those made in the constructor.
			model.insertNode(new OrderNode(order, false), this, this.getChildCount());
		}
	}

	/** returns the underlying order */
	public Order getOrder() {
		return strategy;
	}

	/**
	 * Returns the object in this node as a String.
	 * 
	 * @return the object in this node as a String
	 */
	public String toString() {
		if (strategy == null) {
			return null;
		}
		return strategy.getDetails().getPATSId();
	}

}
