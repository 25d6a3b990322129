/*
 * Builds a JSession with the demo order manager and strategy creator, and adds demo listeners to
 * the static price message handlers each time a session is created.
 */
package com.peltalor.api.demo;

import com.peltalor.api.japi.JSession;
import com.peltalor.stas.PriceChangeMessage;
import com.peltalor.stas.PriceUpdateMessage;

public class DemoSession extends JSession {

	public DemoSession()
	{
		super();

		orderManager = new DemoOrderManager(this);
		strategyCreator = new DemoStrategyCreator(this);
		strategyCreator.registerListeners(this);

		// Set Event Handlers
		PriceChangeMessage.MESSAGE_HANDLER.addListener(new DemoPriceUpdateHandler(this));
		PriceUpdateMessage.MESSAGE_HANDLER.addListener(new DemoMarketDataHandler(this));
	}

}
