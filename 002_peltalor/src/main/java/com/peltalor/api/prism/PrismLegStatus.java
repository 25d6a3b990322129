/*
 * Tracks how many lots one strategy leg of a parent prism order has exposed, filled and parked as
 * inactive, by keeping the latest accepted order info of each child order. addOrder registers this
 * object for orderInfo changes and an inner listener for amendable_fields changes, and dispose
 * removes both. Each orderInfo change re-reads every child's current info, updates the counts,
 * informs a PrismOrderListener parent, and then re-activates inactive orders up to the leg's
 * remaining volume. Exposure above the target (parent lots times the leg volume ratio) either
 * stops the children or is logged.
 */
package com.peltalor.api.prism;

import com.peltalor.api.MiFID2Data;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class PrismLegStatus implements Disposable, PropertyChangeListener {

	private PrismPrincipalLeg handler;
	private static Logger logger = Logger.getLogger(PrismLegStatus.class);

	/**
	 * this is lots that are state exposed or filled 
	 */
	private int exposedLots;	
	
	
	/**
	 * Total filled lots 
	 */
	private int filledLots; 

	/**
	 * orders that have been removed from the market
	 * but may still be re-activated
	 */
	private int inactiveLots;  
	
	/**
	 * Kept in the order children were added, and activateInactiveOrders activates them in that
	 * order.
	 */
	private List<Order> orders = new ArrayList<>();
	private final PrismOrder parentOrder;
	private PrismStrategyLeg leg;
	private OrderManager orderManager;
	/**
	 * Forwards amendable_fields changes separately from the orderInfo updates handled by
	 * propertyChange.
	 */
	private PrismLegStatus.AmendFailureListener amendFailureListener = new PrismLegStatus.AmendFailureListener();
	/**
	 * The last accepted info for each child. propertyChange compares it by identity with the
	 * child's current info to tell whether anything is new.
	 */
	private Map<Order, OrderInfo> orderInfos = new HashMap<>();

	public PrismLegStatus(PrismOrder order, OrderManager orderManager, PrismStrategyLeg leg) {
		this.parentOrder = order; 
		this.orderManager = orderManager;
		this.leg = leg;
	}

	public String toString() {
		return leg.getTradable().getFullDisplayName() + " filled " + filledLots + " exposed (" + exposedLots + ")";
	}


	public void addOrder(Order order) {
		synchronized(parentOrder) {
			orders.add(order);
			// Passing null as the old info adds the child's full exposed lots to exposedLots.
			updateOrderInfo(order, order.getOrderInfo(), null);
			order.addPropertyChangeListener("orderInfo", this);
			order.addPropertyChangeListener("amendable_fields", amendFailureListener);
		
			// The check runs after the child is counted, so a child that pushes the leg past its
			// target stops every child of the parent.
			if (isOverexposed()) {
				try {
					logMessage("Error     ", "Prism is stopped, due to Prism-logic");
					parentOrder.stopChildren("Overexposed Prism");
				} catch (OrderException e1) {
					logMessage("Error     ", e1.getLocalizedMessage());
					logger.error("Could not stop PRISM even though it might be in error", e1);
				}
			}
		}
	}

	public void dispose() {
		synchronized(parentOrder) {
			for (Order o : orders) {
				o.removePropertyChangeListener("orderInfo", this);
				o.removePropertyChangeListener("amendable_fields", amendFailureListener);
			}
			orders.clear();
		}
	}


	private int getExposedLots(OrderInfo orderInfo) {
		// orders in state 1 or 2 count with their full lots
		if (orderInfo.getOrderState() == 1 || orderInfo.getOrderState() == 2) {
			return orderInfo.getLots();
		}
		// Example: 3 working lots and 2 filled lots give 5 exposed lots.
		return orderInfo.getWorkingLots() + orderInfo.getFilledLots();
	}

	/**
	 * Gives the difference in exposure between two infos. Example: old info exposing 5 lots and
	 * new info exposing 4 gives -1. With no old info, the whole new exposure counts.
	 */
	private int getLotsChange(OrderInfo newOrderInfo, OrderInfo oldOrderInfo) {
		int changedLots = 0;
		if (oldOrderInfo != null) {
			changedLots = -getExposedLots(oldOrderInfo);
		}
		changedLots += getExposedLots(newOrderInfo);

		return changedLots;
	}

	private int sumInactiveLots() {
		int sum = 0;
		// Iterates over a snapshot of the stored infos, not the live map values.
		LinkedList<OrderInfo> tmpList = new LinkedList<>(orderInfos.values());
		for (OrderInfo orderInfo : tmpList) {
			if (orderInfo.isInactive())
				sum += orderInfo.getLots();
		}
		return sum;
	}
	
	/**
	 * States 1, 2, 9 and 10 are the ones whose exposure updateOrderInfo will not let shrink.
	 */
	private boolean isWorkingState(int orderState) {
		switch (orderState) {
		case 1:
		case 2:
		case 9:
		case 10:
			return true;
		}
		return false;
	}

	
	private int sumFilledLots() {
		int sum = 0;
		LinkedList<OrderInfo> tmpList = new LinkedList<>(orderInfos.values());
		for (OrderInfo orderInfo : tmpList) {
			sum += orderInfo.getFilledLots();
		}
		return sum;
	}

	/**
	 * inactiveLots is refreshed before the guard, so it changes even when the update is rejected.
	 * A rejected update leaves the map and the counts as they were, so the next event compares the
	 * current info against the same old one again. Returns true only when the info is stored.
	 */
	private boolean updateOrderInfo(Order order, OrderInfo orderInfo, OrderInfo oldOrderInfo) {
		inactiveLots = sumInactiveLots();
		int changedLots = getLotsChange(orderInfo, oldOrderInfo);

		if (isWorkingState(orderInfo.getOrderState()) && changedLots < 0) {
			// we don't allow error orders to be decremented
			// is they have an error working
			// or pending cancel order it is still out there 
			// working in the market.
			return false;
		}
			
		// it is a problem if the same orderInfo is added multiple times, so always remove it first
		orderInfos.remove(order);
		orderInfos.put(order, orderInfo);

		// exposedLots is kept as a running total of differences, while filledLots is recomputed
		// from every stored info.
		exposedLots = exposedLots + changedLots;
		filledLots = sumFilledLots();
		
		return true;
	}

	public int getTargetLots() {
		// Example: a parent of 10 lots and a volume ratio of 2 give a target of 20 lots.
		return parentOrder.getOrderInfo().getLots() * leg.getVolumeRatio();
	}

	public PrismPrincipalLeg getHandler() {
		return handler;
	}

	public Tradable getTradable() {
		return leg.getTradable();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// someone of our children has been updated
		// we update the filledLots since that value might have changed

		boolean dataChanged = false; // did any data really change (a filled order might get multiple orderInfo-updates)
		
		// The event's source is not used: every child is rechecked, so one event can apply updates
		// from several children.
		ArrayList<Order> listOfOrdersCopy = new ArrayList<>(orders);
		for (Order order : listOfOrdersCopy) {
			OrderInfo orderInfo = order.getOrderInfo();
			if (orderInfo.isUpdateDuringAmend())
				continue; // this is only a temporary orderInfo-value during an amend operation, skip it

			OrderInfo oldOrderInfo = orderInfos.get(order);
			// Identity check: an info object that is already stored would otherwise count its
			// difference twice.
			if (orderInfo == oldOrderInfo)
				continue; // already added, skip it - see updateOrderInfo()

			if (updateOrderInfo(order, orderInfo, oldOrderInfo)) {
				dataChanged = true;
				if (isOverexposed()) {
					logMessage("Error     ", "Order has become problematic after state updateExposedLotsValues");
					logMessage("Error     ", "------------------------------ ");
					logMessage("Error     ", "Old order info "+oldOrderInfo.toString());
					logMessage("Error     ", "------------------------------ ");
					logMessage("Error     ", "New order info "+orderInfo.toString());
					logMessage("Error     ", "------------------------------ ");
				}

				// The parent listener hears only about accepted updates.
				if (order.getParentOrder() instanceof PrismOrderListener) {
					((PrismOrderListener)order.getParentOrder()).onOrderChanged(order, oldOrderInfo, orderInfo);
				}
			}
		}
		try {
			// Activation runs only after at least one accepted update, and it runs under the
			// parent's lock.
			if (dataChanged) {
				synchronized(parentOrder) {
					activateInactiveOrders();
				}
			}
		} catch (OrderException e) {
			logger.error("Could not activate inactive orders ", e);
		}
	}

	public int getFilledLots() {
		return filledLots;
	}

	private boolean isOverexposed() {
		// Uses the uncapped difference to the target, since getRemainingVolume clamps at 0.
		int remainingLots = getTargetLots() - sumLotsExcluding(null, false);
		if (remainingLots < 0) {
			logger.error("DANGER "+this+" remaining volume "+ remainingLots);
			// we have already filled too much
			return true;
		}
		return false;
	}

	public int getRemainingVolume(boolean addInactive) {
		// Example: a target of 20, 15 exposed lots and 3 inactive lots with addInactive give 2.
		// Anything below 0 is returned as 0.
		return Math.max(parentOrder.getOrderInfo().getLots()*leg.getVolumeRatio()-sumLotsExcluding(null, addInactive), 0);
	}

	/**
	 * A child equal to exclude, or whose parent is exclude, is skipped unless it is inactive. An
	 * inactive child still counts.
	 */
	int sumLotsExcluding(Order exclude, boolean includeInactive) {
		int sum = 0;

		// Iterates the keys of a copy of the map.
		Set<Order> tmpSet = new HashMap<>(orderInfos).keySet();

		for (Order order : tmpSet) {
			if (order == exclude || order.getParentOrder() == exclude) {
				if (!order.getOrderInfo().isInactive())
					continue; // this childorder is excluded, skip
			}
			sum += getExposedLots(orderInfos.get(order));
		}
		if (includeInactive)
			sum += sumInactiveLots();
		
		return sum;
	}

	/**
	 * Walks the children in order, sizing each activatable one to fit the remaining volume.
	 * Example: 5 lots remain and inactive orders have 3 and 4 lots. The first is copied at 3,
	 * leaving 2. The second is amended to 2 and copied, leaving 0, and the loop returns.
	 */
	private synchronized void activateInactiveOrders() throws OrderException {
		synchronized(parentOrder) {

			int remainingLots = getRemainingVolume(false);

			logMessage("Info      ", remainingLots+" lots to activate for "+leg.getTradable().getFullDisplayName());

			for (Order order : orders) {
				if (remainingLots <= 0) 
					return;

				OrderInfo orderInfo = order.getOrderInfo();
				int lots = orderInfo.getLots();
				if (orderInfo.canActivate() && remainingLots >= 0) {
					if (remainingLots < lots) {
						// we need to reduce the values of this order
						// and then readd it.
						
						orderManager.amendOrder(order, new OrderAmendment(remainingLots));

						lots = remainingLots;
					}
					remainingLots -= lots;

					logMessage(parentOrder.getOrderInfo().getPATSId(), "activating shadow order " + lots + " lots exposed volume = " + exposedLots +" "+order.getOrderInfo());

					orderManager.createCopyOrder(order, new MiFID2Data());
				}
			}
		}
		// This runs after the parent lock is released and only logs; nothing is stopped here.
		if (isOverexposed()) {
			logMessage(parentOrder.getOrderInfo().getPATSId(), "Activateing order caused Prism to enter a risky state");
		}
	}

	public int getVolumeRatio() {
		return leg.getVolumeRatio();
	}

	private void logMessage(String type, String text) {
		// Every audit line is keyed by the parent order's getPATSId value.
		Audit.logMessages(parentOrder.getOrderInfo().getPATSId(), type, text);
	}

	/**
	 * Calls onOrderFilled on a PrismOrderListener parent with the event's old and new values,
	 * under the parent lock. Other parents are ignored. Both values must be non-null Integers, or
	 * the cast or unboxing throws.
	 */
	private class AmendFailureListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			Order order = (Order)evt.getSource();
			if (order.getParentOrder() instanceof PrismOrderListener) {
				synchronized(parentOrder) {
					((PrismOrderListener)order.getParentOrder()).onOrderFilled(order, ((Integer)evt.getOldValue()).intValue(), ((Integer)evt.getNewValue()).intValue());
				}
			}

		}
	}

	public void setHandler(PrismPrincipalLeg handler) {
		// The handler is only stored here and returned by getHandler.
		this.handler = handler;
		
	}
}
