package com.peltalor.api.mockup;

import com.peltalor.api.OrderType;
import com.peltalor.api.Side;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Maintains a list of orders on the ask or bid for a given price level.
 *
 */
class MockupOrderQueue extends PriceValue {
	// the list of orders ready to be hit on this price level
	private LinkedList orders = new LinkedList();

	public MockupOrderQueue(double price, double price2, int lots, int feedId) {
		super(price, price2, lots, 0, feedId);
	}

	/**
	 * Adds the order if the queue is empty, or if it is a limit order whose
	 * side fits the queue.  An order already queued is not added again.
	 * 
	 * @param order
	 */
	synchronized void addOrder(MockOrder order) {
		// A side of -1 means the queue is empty, so the first order of either side or type is
		// accepted and fixes the queue's side.
		if( getSide() != -1 )
			// only add it if the side checks out
			if( order.getOrderType3().getOrderTypeId() != OrderType.ORDER_TYPE_LIMIT
					|| !(order.getBuySell() == Side.BUY && getSide() == 0 
							|| order.getBuySell() == Side.SELL && getSide() == 1)) 
				return;
		// The same order arriving twice keeps its single place in the queue.
		if( orders.contains(order)) return;
		orders.addLast(order);
	}

	/**
	 * Sums the working lots of the queued orders.  Orders without working
	 * lots are dropped from the queue.
	 */
	public synchronized int getWorkingLots() {
		int retVal = 0;
		// This getter mutates the queue, removing orders whose working lots reached zero.
		for(Iterator iter = orders.iterator(); iter.hasNext(); ) {
			MockOrder order = (MockOrder) iter.next();
			int tempVal = order.getCurrentState().getWorkingLots();
			if( tempVal == 0 ) {
				iter.remove();
				continue;
			}
			retVal += tempVal;
		}
		
		return retVal;
	}

	
	public int getSide() {
		// if there are no orders then let's return a don't care
		if( orders.size() == 0) 
			return -1;
		// we take the side from the first order in the queue
		if( ((MockOrder) orders.getFirst()).getBuySell() == Side.BUY )
			return 0;
		else
			return 1;
		
	}

	// matches the incoming order against the queued orders, oldest first
	synchronized void matchOrder(MockOrder order) {
		// Stops when the queue empties or the incoming order has no working lots left.
		while(orders.size() > 0
				&& order.getCurrentState().getWorkingLots() > 0) {
			
			MockOrder existingOrder = (MockOrder) orders.getFirst();
			int remaining = existingOrder.matchOrder(order);
			// A remaining count of zero ends matching at once, leaving the front order queued even
			// if it is used up.
			if (remaining == 0)
				return;
			
			// Only a fully worked front order is dropped; a partly filled one stays first for the
			// next loop.
			if (existingOrder.getCurrentState().getWorkingLots() == 0)
				orders.remove(existingOrder);
		}
	}

	public synchronized void removeOrder(MockOrder orderToCancel) {
		orders.remove(orderToCancel);
	}


}
