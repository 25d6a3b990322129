/*
 * A PDDFeed whose subscribe and unsubscribe overrides only call the PDDFeed versions, so
 * subscriptions behave the same as in PDDFeed.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.SubscriptionManager;

public class NGPDDFeed extends PDDFeed {

	@Override
	public void subscribe(SubscriptionManager subscriptionManager) {
		super.subscribe(subscriptionManager);
	}

	@Override
	public void unsubscribe(SubscriptionManager subscriptionManager) {
		super.unsubscribe(subscriptionManager);
	}
}
