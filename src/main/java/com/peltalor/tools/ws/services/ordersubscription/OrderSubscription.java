package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.services.dataobjects.RemovedOrderData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * <p>Title: OrderSubscription</p>
 * <p>Description: An order subscription of a client. The order book entities
 * matching the filter are subscribed to get updates to them, which are
 * collected for the delta replies.</p>
 */
public class OrderSubscription implements ProMarkSubscription {
	public static final String COPYRIGHT =
		"Copyright (c) Acme Trading Co 2000-2005";
	private static Logger logger =
		Logger.getLogger(OrderSubscription.class);

	private String subscriptionId;
	private String sessionId;

	private Session session;

	/**
	 * Not read or written by any of the shown methods.
	 */
	private boolean listeningForWorkingOrders = false;

	//These sets are used during delta replies to the client
	private HashSet<Order> newOrders = new HashSet<Order>();
	private HashSet<Order> changedOrders = new HashSet<Order>();
	private HashSet<RemovedOrderData> removedOrders = new HashSet<RemovedOrderData>();

	/**
	 * One listener per subscribe query; all are detached together by dispose.
	 */
	private ArrayList<OrderFilterListener> filterListeners = new ArrayList<OrderFilterListener>();

	public OrderSubscription(Session s, String client_id, String sub_id) {
		session = s;
		sessionId = client_id;
		subscriptionId = sub_id;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#getSubscriptionId()
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#dealWithQuery(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public void dealWithQuery(XQuery q) {
		if (q instanceof OrderSubscribeQuery) {
			OrderSubscribeQuery oq = (OrderSubscribeQuery)q;
			subscribe(oq.filter);
		}
	}

	/**
	 * Activate listeners for the orders that match the given filter.
	 * @param filter_type
	 */
	private void subscribe(String filter_type) {
		// Constructing the listener attaches it and queues the current orders, so adding it here
		// only keeps it for dispose.
		OrderFilterListener listener = new OrderFilterListener(filter_type);
		filterListeners.add(listener);
	}

	/**
	 * We dont do snapshot replies with this since the OrderSubscribeSolver always provides us with
	 * a reply object already.
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#getSnapshotReply()
	 * @return the snapshot reply
	 */
	public UpdateData getSnapshotReply() {
		return null;
	}

	/**
	 * A delta reply consists of all the changes that have been made since the last delta reply
	 * or snapshot reply up until this delta reply
	 */
	public UpdateData getDeltaReply() {
		OrderSubscribeUpdate reply = new OrderSubscribeUpdate();

		// The size check runs outside the lock; an order added between the check and the copy is
		// still included because the array is sized inside the lock.
		if (newOrders.size() > 0) {
			synchronized (newOrders) {
				reply.newOrders = new OrderData[newOrders.size()];
				int i= 0;
				Iterator<Order> iter = newOrders.iterator();
				while (iter.hasNext()) {
					Order o = iter.next();
					reply.newOrders[i++] =
						new OrderData(getTempOrderId(o), o);
				}
				// The subscription id is only set on the reply when new orders are present.
				reply.subscriptionId = this.subscriptionId;
				// Clearing inside the same lock ensures each queued order is reported exactly
				// once.
				newOrders.clear();
			}
		}

		if (changedOrders.size() > 0) {
			synchronized (changedOrders) {
				reply.changedOrders = new OrderData[changedOrders.size()];
				int i= 0;
				Iterator<Order> iter = changedOrders.iterator();
				while (iter.hasNext()) {
					Order o = iter.next();
					reply.changedOrders[i++] =
						new OrderData(getTempOrderId(o), o);
				}
				changedOrders.clear();
			}
		}
		if (removedOrders.size() > 0) {
			synchronized (removedOrders) {
				reply.removedOrders =
					new RemovedOrderData[removedOrders.size()];
				int i= 0;
				Iterator<RemovedOrderData> iter = removedOrders.iterator();
				while (iter.hasNext()) {
					RemovedOrderData o = iter.next();
					reply.removedOrders[i++] = o;
				}
				removedOrders.clear();
			}
		}
		return reply;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.services.client.ProMarkSubscription#dispose()
	 */
	public void dispose() {
		Iterator iter = filterListeners.iterator();
		while (iter.hasNext()) {
			OrderFilterListener listener = (OrderFilterListener)iter.next();
			listener.dispose();
		}
	}

	/**
	 * Linear scan of the client's order map matching on PATS id; returns null when the client is
	 * gone or no entry matches, e.g. for an order not yet mapped.
	 */
	private String getTempOrderId(Order o) {
		String id = null;
		ProMarkClient client =
			ProMarkServer.getInstance().getClient(sessionId);
		if (client == null)
			return null;
		synchronized (client) {
			HashMap orderMap = client.getOrderMap();
			if (orderMap != null && orderMap.size() > 0) {
				Iterator iter = orderMap.entrySet().iterator();
				// Stops at the first match, so with duplicate PATS ids the key returned depends on map
				// iteration order.
				while (iter.hasNext() && id == null) {
					Map.Entry entry = (Map.Entry)iter.next();
				if (o.getOrderInfo().getPATSId().equals(
  (
				(Order)entry.getValue()).getOrderInfo().getPATSId()))
				id = (String)entry.getKey();
				}
			}
		}
		return id;
	}

	private class OrderFilterListener implements Disposable, PropertyChangeListener, ListDataListener {
		private ListModel orders;
		private String filter;
		private HashSet<Order> subscribedOrders = new HashSet<Order>();
		public OrderFilterListener(String filter) {
			this.filter = filter;
			// Any filter beginning with "working" selects the working list, but the completion
			// check in propertyChange only applies to exactly "working", case-insensitively.
			if (filter.startsWith("working")) {
				orders = session.getOrderManager().getWorkingOrders();
			} else {
				//other filters listen on the order manager's other order list
				orders = session.getOrderManager().getOrders();
			}
			// Must run after orders is assigned, since subscribe registers on that list.
			subscribe();
		}

		private void subscribe() {
			// Registering before the scan means an order added meanwhile may be queued twice; the
			// set removes the duplicate.
			orders.addListDataListener(this);
			for (int i = 0; i < orders.getSize(); i ++) {
				Order o = (Order)orders.getElementAt(i);
				subscribe(o);
				synchronized (newOrders) {
					newOrders.add(o);
				}
			}
		}

		private void subscribe(Order o) {
			o.addPropertyChangeListener("orderInfo", this);
			synchronized (subscribedOrders) {
				subscribedOrders.add(o);
			}
		}

		private void unsubscribe() {
			orders.removeListDataListener(this);
			// Every order this listener was attached to is detached, including those that left the list.
			synchronized (subscribedOrders) {
				Iterator<Order> iter = subscribedOrders.iterator();
				while (iter.hasNext()) {
					unsubscribe(iter.next());
				}
				subscribedOrders.clear();
			}
		}

		private void unsubscribe(Order o) {
			o.removePropertyChangeListener("orderInfo", this);
		}



		/* ORDER MANAGER LISTENER as implemented by ListModel
		 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
		 */
		public void intervalAdded(ListDataEvent e) {
			// Both indices are inclusive, so a single insert has index0 == index1.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i ++) {
				Order o = (Order)orders.getElementAt(i);
				subscribe(o);
				synchronized (newOrders) {
					newOrders.add(o);
				}
			}
		}
		public void intervalRemoved(ListDataEvent e) {

		}
		public void contentsChanged(ListDataEvent e) {

		}
		/* (non-Javadoc)
		 * @see com.peltalor.util.Disposable#dispose()
		 */

		public void dispose() {
			unsubscribe();
		}
		/* ORDER LISTENER as implemented by propertyChange
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("orderInfo")) {
				OrderInfo oldI = (OrderInfo)evt.getOldValue();
				OrderInfo info = (OrderInfo)evt.getNewValue();

				// The same PATS id means an update to a known order; a changed id is reported as a
				// removal of the old id plus a new order.
				if (oldI.getPATSId().equals(info.getPATSId())) {

					Order order = (Order)evt.getSource();
					// The completed order is reported as removed but keeps this listener, so later
					// updates may queue it again.
					if (filter.equalsIgnoreCase("working") && order.getOrderInfo().isCompleted()) {
						synchronized (removedOrders) {//Order is no longer working since its completed
							removedOrders.add(new RemovedOrderData(order, filter));
						}
					} else {
						//order is a changed version of one that was already received
						synchronized (changedOrders) {
							changedOrders.add((Order) evt.getSource());
						}
					}
				} else {
					//We need to remove this element with the old orderid - it's now defunct
					synchronized (removedOrders) {
						removedOrders.add(new RemovedOrderData(oldI, filter));
					}
					//We also now have a totally new order - to be processed in the newOrders work block
					synchronized (newOrders) {
						newOrders.add((Order) evt.getSource());
					}
				}
			}
		}

	}

}
