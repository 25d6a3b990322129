package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * OrderNode is a data object that holds details of an order and is used by the
 * tree table within the order manager.
 */
public class OrderNode extends DefaultMutableTreeNode implements
		OrderTreeNode {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
	
	private static final long serialVersionUID = -1l;

	// The underlying order object
	private Order order;

	private Tradable tradable;

	private boolean principal;
	
	/**
	 * Constructor requires an order object to create an order node with the underlying order represented.
	 * 
	 * @param newOrder
	 *            the underlying order object
	 * @param principal whether the order is shown as principal while not completed
	 */
	public OrderNode(Order newOrder, boolean principal) {
		// false makes this a leaf node that cannot take children.
		super(newOrder, false);
		this.order = newOrder;
		this.principal = principal;
		// A null order leaves tradable null, so every column reports null. isPrincipal still
		// assumes a non-null order.
		if (order == null) {
			return;
		}
		
		tradable = order.getTradable();
	}

	public boolean isPrincipal() {
		// A completed order is never shown as principal, whatever flag it was built with.
		if (principal && order.getDetails().isCompleted()) {
			return false;
		}
		return principal;
	}
	
	/** Returns a given value for the column in question. */
	public Object getColumnValue(int columnNumber) {
		// Column 1 (Pull) and column 13 (Market) fall to default, because the model fills them
		// itself.
		switch (columnNumber) {
		case 0:
			if (order == null) {
				return null;
			}

			return order.getDetails().getPATSId();
		case 2:
			if (order == null) {
				return null;
			}
			
			return OrderInfo.getShortDescription(order.getDetails().getOrderState());		
			
		case 3:
			return isPrincipal();
		
		case 4:
			if (tradable == null) {
				return null;
			}

			return tradable.getFullDisplayName();

		case 5:
			if (order == null) {
				return null;
			}

			Side side = order.getSide();
			if (side != null) {
				return side.toString();
			} else {
				return null;
			}

		case 6:
			if (order == null) {
				return null;
			}
			
			return order.getDetails().getLots();

		case 7:
			if (order == null) {
				return null;
			}
			if (order.getDetails().getPrice() == null) {
				return null;
			} else {
			return order.getDetails().getPrice().getDisplayString();
			}

		case 8:
			if (tradable == null) {
				return null;
			}

			// Level 5 is what the Last Traded column shows here and in the other node types.
			Price price = tradable.getLevel(Tradable.LAST_PRICE);
			if (price != null) {
				return price.getDisplayString();
			} else {
				return null;
			}
			
		case 9:
			if (order == null) {
				return null;
			}
			return
				String.valueOf(order.getDetails().getFilledLots()) + "/" +
				String.valueOf(order.getDetails().getWorkingLots());
			
		case 10:
			if (order == null) {
				return null;
			}

			return order.getDetails().getAveragePrice(true);
			
		case 11:
			if (order == null) {
				return null;
			}
			
			return String.valueOf(OrderUtils.getDistance(order));
			
		case 12:
			if (order == null) {
				return null;
			}
			
			return OrderUtils.getPosition(order);

		default:
			return null;
		}
	}

	/** returns the underlying order */
	public Order getOrder() {
		return this.order;
	}

	/**
	 * Returns the object in this node as a String.
	 * 
	 * @return the object in this node as a String
	 */
	public String toString() {
		if (order == null) {
			return null;
		}
		return order.getDetails().getPATSId();
	}

}
