/*
 * Represents a composite order as a tree node. Its first child is a GroupOrderNode for the parent
 * spec, followed by one StrategyOrderNode per leg. updateChildren brings the children in line with
 * the group's current legs, going through the tree table model so that inserts and removals raise
 * model events. getColumnValue maps a column number to the value shown in that column, and
 * toString gives the order's identifier.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.CompositeSpec;
import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Side;
import com.peltalor.api.StrategySpec2;
import com.peltalor.api.Tradable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.ListUtils;

//-----------------------------------------------------------------------------------------------------------------------------------------------------
public class OrderGroupNode extends DefaultMutableTreeNode implements OrderTreeNode {
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Corp 2000-2005";

	private static final long serialVersionUID = -1L;
	private CompositeSpec orderGroup;
	private Tradable tradable;

	public OrderGroupNode(CompositeSpec orderGroup) {
		// The group is also stored as the node's user object.
		super(orderGroup);
		this.orderGroup = orderGroup;

		// A null group gives a childless node; column values and toString then come back
		// null.
		if (orderGroup == null) {
			return;
		}

		tradable = orderGroup.getTradable();
		// The parent spec must be a StrategySpec2; its node is added first.
		add(new GroupOrderNode((StrategySpec2) orderGroup.getParentSpec()));
		List legs = orderGroup.getLegs();
		for (Object obj : legs) {
			add(new StrategyOrderNode((LegSpec) obj));
		}
	}

	@SuppressWarnings("unchecked")
	public void updateChildren(OrderTreeTableModel model) {
		if (orderGroup == null) {
			return;
		}
		List legs = orderGroup.getLegs();
		List<LegSpec> added = new ArrayList<LegSpec>();
		List<OrderTreeNode> snoMatch = new ArrayList<OrderTreeNode>();
		List<OrderTreeNode> snoRemove = new ArrayList<OrderTreeNode>();
		// Scans existing children. The group child is refreshed in place, and each leg child is
		// kept if the current legs contain its leg (by equals) or collected for removal if not.
		for (int i = 0; i < children.size(); i++) {
			OrderTreeNode child = (OrderTreeNode) children.get(i);
			if (child instanceof GroupOrderNode) {
				((GroupOrderNode) child).updateChildren(model);
			} else if (child.getOrder() instanceof LegSpec) {
				LegSpec lc = (LegSpec) child.getOrder();
				if (legs.contains(lc)) {
					added.add(lc);
					snoMatch.add(child);
				} else {
					snoRemove.add(child);
				}
			}
		}

		// Refreshes and removals run after the scan, so removing nodes does not shift the children
		// list while it is being walked.
		for (int i = 0; i < snoMatch.size(); i++) {
			((StrategyOrderNode) snoMatch.get(i)).updateChildren(model);
		}

		for (int i = 0; i < snoRemove.size(); i++) {
			model.removeNode((DefaultMutableTreeNode) snoRemove.get(i));
		}

		// ListUtils.subtract leaves the legs that have no node yet. For example, with legs [A, B,
		// C] and leg nodes for A and D, node D is removed and nodes for B and C are appended.
		List removedStratOrders = ListUtils.subtract(legs, added);
		for (int i = 0; i < removedStratOrders.size(); i++) {
			// Inserted under this node, at its end.
			model.insertNode(new StrategyOrderNode((LegSpec) removedStratOrders.get(i)), this, getChildCount());
		}
	}

	@Override
	public Object getColumnValue(int col) {
		switch (col) {
		case 0: // id
			if (orderGroup == null) {
				return null;
			}
			return orderGroup.getDetails().getPATSId();
		case 2: // State
			if (orderGroup == null) {
				return null;
			}
			return OrderInfo.getShortDescription(orderGroup.getDetails().getOrderState());
		// Column 3 is Boolean.FALSE whatever the group holds; column 1 and any unlisted column
		// fall through to null.
		case 3:
			return Boolean.FALSE;
		case 4: // Display
			if (tradable == null) {
				return null;
			}

			return tradable.getFullDisplayName();
		case 5: // B/S
			if (orderGroup == null) {
				return null;
			}

			Side side = orderGroup.getSide();
			if (side != null) {
				return side.toString();
			}
			return null;
		case 6: // Quantity
			if (orderGroup == null) {
				return null;
			}

			return orderGroup.getDetails().getLots();
		case 7: // Price
			if (orderGroup == null) {
				return null;
			}

			if (orderGroup.getDetails().getPrice() == null) {
				return null;
			}
			return ((orderGroup.getDetails().getPrice()).getValue());
		case 8:
			if (tradable == null) {
				return null;
			}

			// Gives the size at the tradable's last-price level.
			return tradable.getLevel(Tradable.LAST_PRICE).getSize();
		case 9: // Filled Remaining
			if (orderGroup == null) {
				return null;
			}
			// Shows filled and working lots as "filled/working", for example "3/7".
			return String.valueOf(orderGroup.getDetails().getFilledLots()) + "/" + String.valueOf(orderGroup.getDetails().getWorkingLots());
		case 10: // Av Price
			if (orderGroup == null) {
				return null;
			}
			return orderGroup.getDetails().getAveragePrice(true);
		case 11: // distance
			if (orderGroup == null) {
				return null;
			}

			return String.valueOf(OrderUtils.getDistance(orderGroup));
		case 12: // position
			if (orderGroup == null) {
				return null;
			}

			return OrderUtils.getPosition(orderGroup);

		}
		return null;
	}

	// ----------------------------------------------------
	// from interface OrderTreeNode
	// ----------------------------------------------------
	@Override
	public Order getOrder() {
		return orderGroup;
	}

	// ----------------------------------------------------
	// Overide methods from DefaultMutableTreeNode
	// ----------------------------------------------------
	@Override
	public String toString() {
		if (orderGroup == null) {
			return null;
		}
		// Shown as the node's label in the tree.
		return orderGroup.getDetails().getPATSId();
	}
}
