package com.peltalor.tools.ws.services.client;

import com.peltalor.api.Order;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.services.update.UpdateReply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * State kept per client session: its subscriptions, and the time of its last activity so idle
 * clients can be found.
 */
public class ProMarkClient {

    public static final String COPYRIGHT = "Copyright (c) Acme Exchange Software 2000-2005";

    private static Logger logger = Logger.getLogger(ProMarkClient.class);

    private long timeStamp;

    private ConcurrentHashMap<String, ProMarkSubscription> subscriptions = new ConcurrentHashMap<String, ProMarkSubscription>();

    /**
     * Temporary order ids are kept per session; addOrder, getOrder and removeOrder hold this
     * client's lock, and readers of getOrderMap hold it too.
     */
    private final HashMap<String, Order> orders = new HashMap<String, Order>();

    /** Temporary order ids reserved by an order entry and not yet placed. */
    private final HashSet<String> pendingOrderIds = new HashSet<String>();

    private String sessionId;

    public ProMarkClient(String id) {
	sessionId = id;
	timeStamp = System.currentTimeMillis();
    }

    /**
     * Milliseconds since construction or the last updateTimestamp call.
     */
    public long idleFor() {
	return System.currentTimeMillis() - timeStamp;
    }

    public String getSessionId() {
	return sessionId;
    }
    
    /**
     * Disposes every subscription but leaves them in the map.
     */
    public void dispose() {
        for (ProMarkSubscription sub : subscriptions.values()) {
            sub.dispose();
        }
    }

    public void updateTimestamp() {
	timeStamp = System.currentTimeMillis();
    }

    public ProMarkSubscription getSubscription(String id) {
	return subscriptions.get(id);
    }

    /**
     * A subscription with an id already present replaces the old one without disposing it.
     */
    public void addSubscription(ProMarkSubscription sub) {
	subscriptions.put(sub.getSubscriptionId(), sub);
    }

    public void removeSubscription(ProMarkSubscription sub) {
	if (subscriptions != null) {
	    ProMarkSubscription removedSub = subscriptions.remove(sub.getSubscriptionId());
	    if (removedSub != null) {
	        removedSub.dispose();
	    }
	}
    }

    /**
     * Collects one delta from each subscription that has changes and tags it with the subscription
     * id; subscriptions returning null are left out, so the array can be empty.
     */
    public UpdateReply getDeltaUpdate() {

	ArrayList<UpdateData> updates = new ArrayList<UpdateData>();

	Collection<ProMarkSubscription> subs = subscriptions.values();

	for (ProMarkSubscription sub : subs) {

	    UpdateData data = sub.getDeltaReply();

	    if (data != null) {
		updates.add(data);
		data.subscriptionId = sub.getSubscriptionId();
	    }
	}

	UpdateReply reply = new UpdateReply();

	reply.update = updates.toArray(new UpdateData[updates.size()]);

	return reply;
    }

    /**
     * Used keep async order replies
     * @param tempOrderId
     * @param order
     */
    public synchronized void addOrder(String tempOrderId, Order order) {
	orders.put(tempOrderId, order);
    }

    /**
     * Get a specific order for a temporary order id
     * 
     * @param tempOrderId
     * @return
     */
    public synchronized Order getOrder(String tempOrderId) {
	return orders.get(tempOrderId);
    }

    /**
     * Reserves a temporary order id until releaseOrder; false when the id is already placed or
     * reserved.
     */
    public synchronized boolean reserveOrder(String tempOrderId) {
	return !orders.containsKey(tempOrderId) && pendingOrderIds.add(tempOrderId);
    }

    public synchronized void releaseOrder(String tempOrderId) {
	pendingOrderIds.remove(tempOrderId);
    }

    public HashMap<String, Order> getOrderMap() {
	return orders;
    }

    /**
     * Remove order from the HashMap.
     * 
     * @param tempOrderId
     */
    public synchronized void removeOrder(String tempOrderId) {
	orders.remove(tempOrderId);
    }
}
