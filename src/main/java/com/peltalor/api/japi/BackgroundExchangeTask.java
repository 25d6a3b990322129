/*
 * Subscribes or unsubscribes a price feed to one exchange when run as a background task; the
 * boolean fixed at construction decides which of the two calls runInBackground makes.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.common.BackgroundTask;

public class BackgroundExchangeTask implements BackgroundTask {
	private final PriceFeed target;
	private final Exchange exchange;
	private final boolean activate;

	BackgroundExchangeTask(PriceFeed target, Exchange exchange, boolean activate) {
		this.target = target;
		this.exchange = exchange;
		this.activate = activate;
	}

	@Override
	public void runInBackground() {
		if (activate) {
			target.subscribeExchange(exchange);
		} else {
			target.unsubscribeExchange(exchange);
		}
	}
}
