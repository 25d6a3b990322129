/*
 * Hands out order IDs preallocated by the server and sends each new order once it has an ID.
 * newOrder uses a free ID at once; when none is free, it gives the order a temporary "Temp" ID,
 * queues it and requests more IDs. onIdsAllocated, reached through newObject, appends the received
 * IDs and drains the queue in order. sendOrder then runs on a shared thread pool, swaps a
 * temporary ID for the real one, tells listeners, registers the order and sends it to the
 * exchange. Another batch is requested whenever fewer than 20 IDs remain.
 */
package com.peltalor.api.japi;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.StasPreAllocatedOrderIDs;
import com.peltalor.stas.StrategyMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class OrderIdPool implements ObjectListener {

    private static final Logger LOGGER = Logger.getLogger(OrderIdPool.class);
    /**
     * Low-water mark: pollId and assignQueuedIds request another batch once fewer IDs than this
     * remain.
     */
    private static final int MIN_ID_COUNT = 20;
    private LinkedList<String> freeIds;
    private JSession session;
    private LinkedList<JOrder> pendingOrders;
    /**
     * Set when a request goes out, and cleared by a response from the session's current
     * connection, so repeated newOrder calls send only one request while waiting; requestIds(true)
     * sends regardless.
     */
    private boolean idRequestPending = false;
    private int tempIdCounter;
    /**
     * Static, so all pools share it; with ten threads, submitted orders can be sent concurrently
     * and not in submission order.
     */
    private static ExecutorService threadPoolService = Executors.newFixedThreadPool(10);

    /**
     * Keyed by property name; sendOrder fires "orderIdPropertyChange" with the temporary ID as the
     * old value and the real ID as the new value.
     */
    private Map<String, List<PropertyChangeListener>> listeners = Collections.synchronizedMap(new HashMap<String, List<PropertyChangeListener>>());

    public OrderIdPool(JSession session) {
        this.session = session;
        this.freeIds = new LinkedList<String>();
        this.pendingOrders = new LinkedList<JOrder>();
    }

    public void notifyListeners(String name, String oldValue, String newValue) {
        List list = listeners.get(name);
        if (list != null) {
            Iterator<PropertyChangeListener> iterator = list.iterator();
            while (iterator.hasNext()) {
                PropertyChangeListener listener = iterator.next();
                listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
            }
        }
    }

    /**
     * Synchronized together with pollId, peekId and the drain in onIdsAllocated, so these see one
     * consistent free list. The returned JOrder carries either a real ID or a temporary one that
     * sendOrder later replaces.
     */
    public synchronized JOrder newOrder(OrderSpecification spec) {
        JOrder order;

        if (freeIds.size() != 0) {
            String id = pollId();
            order = new JOrder(session, spec, id);
            sendOrder(order, id);
        } else {
            String tempId = nextTempId();
            order = new JOrder(session, spec, tempId);
            pendingOrders.add(order);
            if (!idRequestPending) {
                requestIds(false);
            }
        }
        return order;
    }

    /**
     * Numbering starts at Temp1 and restarts after reset, so the third queued order gets Temp3.
     */
    private String nextTempId() {
        return "Temp" + (++tempIdCounter);
    }

    /**
     * Runs with the lock held. It pairs queued orders with IDs first-in-first-out until either
     * list runs out, then asks for more if fewer than 20 IDs are left.
     */
    private void assignQueuedIds() {
        while (pendingOrders.size() > 0 && freeIds.size() > 0) {
            String id = freeIds.removeFirst();
            sendOrder(pendingOrders.removeFirst(), id);
        }

        if (freeIds.size() < MIN_ID_COUNT) {
            requestIds(false);
        }
    }

    private void sendOrder(final JOrder order, final String orderId) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                JApiOrder apiOrder = (JApiOrder) order.getOrderInfo();
                String patsId = apiOrder.getPATSId();
                try {
                    JOrderManager orderManager = session.getOrderManager();

                    // The "Temp" test separates queued orders from those that got a real ID in
                    // newOrder; only queued ones are re-attached with a new JApiOrder that carries
                    // the real ID.
                    if (patsId != null && patsId.contains("Temp")) { // NON-NLS
                        order.attach(new JApiOrder(apiOrder.getOrderSpecification(), orderId), order.getTradable());
                        notifyListeners("orderIdPropertyChange", patsId, orderId); // NON-NLS
                    }

                    orderManager.registerOrder(orderId, order);

                    OrderEntryMessage stasOrder = orderManager.buildStasOrder(apiOrder.getOrderSpecification(), orderId);

                    orderManager.sendOrderToExchange(order, stasOrder);
                } catch (OrderException e) {
                    LOGGER.error("Failed to send queued order. Order rejected " + orderId, e); // NON-NLS
                    apiOrder = new JApiOrder(apiOrder, order, false, orderId);
                    apiOrder.reject(e.getLocalizedMessage());
                    order.dispatchOrderInfo(apiOrder);
                }
            }
        };
        threadPoolService.execute(runnable);
    }

    /**
     * Returns null when the list is empty, without requesting more. Below 20 it requests a batch
     * before taking the first ID: with 5 left, it asks for more and leaves 4.
     */
    public synchronized String pollId() {
        if (freeIds.isEmpty()) {
            return null;
        } else {
            if (freeIds.size() < MIN_ID_COUNT) {
                requestIds(false);
            }
            return freeIds.removeFirst();
        }
    }

    /**
     * Returns the next ID without removing it and without triggering a request.
     */
    public synchronized String peekId() {
        if (freeIds.isEmpty()) {
            return null;
        } else {
            return freeIds.getFirst();
        }
    }

    /**
     * Sends a StrategyMessage through the session to ask for IDs; passing true bypasses the
     * pending flag.
     */
    public void requestIds(boolean override) {
        if (!idRequestPending || override) {
            idRequestPending = true;
            session.sendRequest(new StrategyMessage());
        }
    }

    /**
     * A response from a connection other than the session's getConnection2() is dropped and leaves
     * the pending flag set. A null ID list is logged, and the queued orders keep waiting.
     */
    public void onIdsAllocated(StasPreAllocatedOrderIDs ids, StasConnection connection) {
        // Ignore responses from other connections
        if (connection != session.getConnection2()) {
            return;
        } else {
            idRequestPending = false;
        }

        List newIds = ids.getOrderIds();

        if (newIds == null) {
            LOGGER.error("StasPreAllocatedOrderIDs message did not contain any ID's");
        } else {
            synchronized (this) {
                Iterator idIter = newIds.iterator();
                while (idIter.hasNext()) {
                    String id = (String) idIter.next();
                    freeIds.addLast(id);
                }
                assignQueuedIds();
            }
        }
    }

    /**
     * Drops free IDs and queued orders without rejecting them, and restarts temporary numbering.
     * Tasks already submitted still run, because shutdown lets them finish.
     */
    public void reset() {
        freeIds.clear();
        pendingOrders.clear();
        idRequestPending = false;
        tempIdCounter = 0;
        // The executor is static, so it is replaced before the old one is shut down and every
        // instance can still send orders.
        ExecutorService oldService = threadPoolService;
        threadPoolService = Executors.newFixedThreadPool(10);
        oldService.shutdown();
    }

    @Override
    public void newObject(StasObject object, StasConnection conn) {
        // Expects every object delivered here to be a StasPreAllocatedOrderIDs; any other type
        // throws ClassCastException.
        onIdsAllocated((StasPreAllocatedOrderIDs) object, conn);
    }
}
