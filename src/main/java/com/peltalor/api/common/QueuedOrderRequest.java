package com.peltalor.api.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;

/**
 * Holds the amendments, the cancellation and the deactivation asked for an order while an earlier
 * request of the order is still pending at the exchange, and sends them, in that order of
 * arrival, once the order is no longer pending. A queued cancellation replaces the amendments
 * still waiting.
 */
public class QueuedOrderRequest implements PropertyChangeListener {

	private static Logger logger = Logger.getLogger(QueuedOrderRequest.class);

	private final AbstractOrder order;
	private final AbstractSession session;
	private final List<OrderAmendment> amendments = new ArrayList<OrderAmendment>();

	/** Read by the order: amendments asked after a cancellation queue behind it. */
	boolean cancelRequested;
	private boolean deactivationRequested;

	QueuedOrderRequest(AbstractOrder order, AbstractSession session) {
		this.order = order;
		this.session = session;
		// Any property change of the order retries the send, so the queue goes out once the order
		// stops pending.
		order.addPropertyChangeListener(this);
	}

	void queueAmendment(OrderAmendment amendment) throws OrderException {
		// Amendments asked after a cancellation are dropped but still trigger a send attempt.
		if (!cancelRequested) {
			amendments.add(amendment);
		}
		sendWhenReady();
	}

	void queueCancellation() {
		cancelRequested = true;
		amendments.clear();
		sendWhenReady();
	}

	void queueDeactivation() {
		deactivationRequested = true;
		sendWhenReady();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		sendWhenReady();
	}

	private void sendWhenReady() {
		// While pending nothing is sent, and everything stays queued for the next change event.
		if (order.getOrderInfo().isPending()) {
			return;
		}
		// Unregistering before sending makes the queue go out only once; events fired by the calls
		// below no longer reach this listener.
		order.removePropertyChangeListener(this);
		order.removeQueuedRequest(this);
		OrderManager orderManager = session.getOrderManager();
		try {
			if (cancelRequested) {
				orderManager.cancel(order);
				// A cancellation sends nothing else, not even a queued deactivation.
				return;
			}
			for (OrderAmendment amendment : amendments) {
				orderManager.amend(order, amendment);
			}
			if (deactivationRequested) {
				orderManager.deactivateOrder(order, InactiveType.LOCAL_INACTIVE);
			}
		} catch (OrderException e) {
			logger.error("Queued request for order " + order.getOrderInfo().getPATSId() + " failed", e);
		}
	}
}
