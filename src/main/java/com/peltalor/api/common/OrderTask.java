package com.peltalor.api.common;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.SubscriptionManager;

/**
 * Subscribes or unsubscribes the prices of a subscription manager (a tradable) at a PriceFeed on
 * a background thread.
 */
public class OrderTask implements BackgroundTask {
	/**
	 * All fields are final, so each run repeats the same subscribe or unsubscribe call on the same
	 * pair.
	 */
	private final PriceFeed target;
	private final SubscriptionManager manager;
	private final boolean subscribe;

	public OrderTask(PriceFeed target, SubscriptionManager manager, boolean subscribe) {
		this.target = target;
		this.manager = manager;
		this.subscribe = subscribe;
	}

	@Override
	public void runInBackground() {
		// The direction is fixed when the task is created.
		if (subscribe) {
			target.subscribe(manager);
		} else {
			target.unsubscribe(manager);
		}
	}
}
