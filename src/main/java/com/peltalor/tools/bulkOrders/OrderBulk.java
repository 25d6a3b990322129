/*
 * Places the orders for the selected rows of a bulk order grid and tracks each one until it
 * reaches pending-sent and finished states. submitOrders reads the selected rows from the grid
 * given to setGrid and keeps the rows that pass BulkOrderValidator unless skipValidation is set.
 * It then places them together through placeOrders or one at a time through placeOrder. Each
 * resulting Order is wrapped in an OrderWrapper that listens for its property changes and calls
 * markPendingSent and markFinished. Those methods count up and fire count and all-done events from
 * this support object, with the list model as source.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Order;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;
import com.peltalor.tools.bulkOrders.model.OrderSpecBuilder;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class OrderBulk extends PropertyChangeSupport {
	private static final long serialVersionUID = 7110376636004077192L;

	final public static String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";
	
	BulkOrderTableModel bulkOrderModel;
	
	BulkOrderGrid grid;

	DefaultListModel orderWrappers = new DefaultListModel();

	/**
	 * Set at the start of submitOrders; per-order times and both durations are measured from it.
	 */
	long startTime;

	int finishedCount = 0;
	
	int pendingSentCount = 0;

	/** The number of orders submitOrders places; -1 until it has counted them. */
	int expectedCount = -1;

	/**
	 * Both durations stay 0 until the matching all-done event fires.
	 */
	long pendingSentDuration = 0;

	long finishedDuration = 0;

	/**
	 * Set in the constructor: true sends the whole batch in one placeOrders call, false places
	 * each order separately.
	 */
	boolean contingent = false;

	/**
	 * When true, validation is bypassed and every selected row is placed.
	 */
	boolean skipValidation = false;

	final public static String PROPERTY_FINNISHED = "IS_FINNISHED";

	final public static String PROPERTY_PENDINGSENT = "IS_PENDINGSENT";

	final public static String PROPERTY_FINNISHED_COUNT = "FINNISHED";

	final public static String PROPERTY_PENDINGSENT_COUNT = "PENDINGSENT";

	/**
	 * The list model is the event source. The all-finished and all-pending-sent checks compare
	 * against the number of orders submitOrders places.
	 */
	public OrderBulk(ListModel listModel, BulkOrderTableModel bulkOrderModel, boolean contingent) {
		super(listModel);
		this.bulkOrderModel = bulkOrderModel;
		this.contingent = contingent;
	}

	public void setGrid(BulkOrderGrid aGrid) {
		grid = aGrid;
	}

	/**
	 * setGrid must have been called first, since the selected rows come from grid.
	 */
	public void submitOrders() throws OrderException {
		OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
		startTime = System.currentTimeMillis();
		
		BulkOrder[] bulkOrders = bulkOrderModel.getBulkOrders(grid.getSelectedRows());
		
		int i;
		if (contingent) {
			
			ArrayList specs = new ArrayList();
			for (i = 0; i < bulkOrders.length; i++) {
				
				BulkOrder bulkOrder = bulkOrders[i];
				if(skipValidation||BulkOrderValidator.validateAll(bulkOrder)){
				
					specs.add(OrderSpecBuilder.buildOrderSpec(bulkOrder));
				}
			}
			// This counts specs, not the orders returned by placeOrders, so the all-done checks
			// rely on one order coming back per spec.
			expectedCount = specs.size();

			for (Iterator iter = orderManager.placeOrders(specs).iterator(); iter.hasNext();) {
				Order order = (Order) iter.next();
				OrderWrapper orderWrapper = new OrderWrapper(order);
				orderWrappers.addElement(orderWrapper);
			}

		} else {
			
			ArrayList valid = new ArrayList();
			for (i = 0; i < bulkOrders.length; i++) {
				
				BulkOrder bulkOrder = bulkOrders[i];
				if(skipValidation||BulkOrderValidator.validateAll(bulkOrder)){
					valid.add(bulkOrder);
				}
			}
			// Counted before the first order is placed, so an early fill cannot complete the bulk.
			expectedCount = valid.size();
			for (Iterator iter = valid.iterator(); iter.hasNext();) {
				Order order = orderManager.placeOrder(OrderSpecBuilder.buildOrderSpec((BulkOrder) iter.next()));
				OrderWrapper orderWrapper = new OrderWrapper(order);
				orderWrappers.addElement(orderWrapper);
			}
		}
		// A wrapper only hears changes after its listener is added. This pass catches orders that
		// already reached a pending-sent or finished state during placement.
		for (i = 0; i < orderWrappers.getSize(); i++) {
			((OrderWrapper) orderWrappers.getElementAt(i)).update();
		}
	}

	/**
	 * Tracks one placed order and reports to the bulk when it reaches the
	 * pending-sent and finished states.
	 */
	private class OrderWrapper implements PropertyChangeListener {

		Order order;

		long timeToPendingSent = -1;

		long timeToWorking = -1;

		public OrderWrapper(Order order) {
			this.order = order;
			order.addPropertyChangeListener(this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			update();
		}

		public void update() {
			long now = System.currentTimeMillis();
			// An order that is completed, or in state 7 or 3, counts as finished. The
			// timeToWorking guard stops a second count when both the pass in submitOrders and a
			// property event see the same state.
			if (timeToWorking == -1
					&& (order.getOrderInfo().isCompleted() 
							|| order.getOrderInfo().getOrderState() == 7
							|| order.getOrderInfo().getOrderState() == 3)) {
		        timeToWorking = now - startTime;
		        // An order that finishes without ever being seen in state 2 is counted as
		        // pending-sent here too, so both counts can reach the expected total.
		        if (timeToPendingSent == -1) {
		        	timeToPendingSent = timeToWorking;
		        	markPendingSent();
		        }
		        markFinished();
		        // Once finished, the order needs no further tracking, so the wrapper stops
		        // listening.
		        order.removePropertyChangeListener(this);
			} else if (timeToPendingSent == -1 && order.getOrderInfo().getOrderState() == 2) {
				timeToPendingSent = now - startTime;
				markPendingSent();
			}
		}
	}

	
	/**
	 * Counts are compared with the number of orders submitOrders places, so rows dropped by
	 * validation or not selected are not waited for.
	 */
	private void markFinished() {
		finishedCount++;
        // The all-finished event fires only on exact equality. With an expected count of 3 it
        // fires on the third call, followed by a FINNISHED count event from 2 to 3. With zero
        // orders placed it never fires.
        if (finishedCount == expectedCount) {
        	finishedDuration = System.currentTimeMillis() - startTime;
            firePropertyChange(PROPERTY_FINNISHED, false, true);
        }
    	firePropertyChange(PROPERTY_FINNISHED_COUNT, finishedCount - 1, finishedCount);
	}

	private void markPendingSent() {
		pendingSentCount++;
        // Same rule as markFinished: the all-pending-sent event fires once, when the count first
        // equals expectedCount.
        if (pendingSentCount == expectedCount) {
        	pendingSentDuration = System.currentTimeMillis() - startTime;
            firePropertyChange(PROPERTY_PENDINGSENT, false, true);
        }
    	firePropertyChange(PROPERTY_PENDINGSENT_COUNT, pendingSentCount - 1, pendingSentCount);
	}

	
	/**
	 * Uses >= so the check stays true if the count ever passes the expected count.
	 */
	public boolean isAllFinished() {
		// Before submitOrders, expectedCount is -1, so this returns false. With zero orders placed
		// it returns true at once, even though no IS_FINNISHED event was fired.
		return expectedCount >= 0 && finishedCount >= expectedCount;
	}

	public boolean isAllPendingSent() {
		return expectedCount >= 0 && pendingSentCount >= expectedCount;
	}

    public long getFinishedDuration() {
		return finishedDuration;
	}

	public long getPendingSentDuration() {
		return pendingSentDuration;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public int getPendingSentCount() {
		return pendingSentCount;
	}

}
