package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.MessageDispatcher;
import com.peltalor.stas.StasMessage;

import org.junit.Test;

/**
 * A price change sent to the demo session (as a session server client sends it) places the demo's
 * own liquidity, which the book then shows.
 */
public class DemoPriceChangeTest {

	@Test(timeout = 60000)
	public void priceChangeShowsAsDepth() throws Exception {
		Tradable crude = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/CL/APR27");
		MessageDispatcher dispatcher = new MessageDispatcher();
		dispatcher.registerTradeHandlers();
		byte[] line = "Msg=PRICE_CHANGE\u0001Ex=CME\u0001C=CL\u0001CD=APR27\u0001Pr=75.00\u0001VolChange=5\u0001BS=1\u0001".getBytes();
		StasMessage message = new StasMessage();
		message.parseMessage(line, line.length - 1);
		dispatcher.dispatch(message, null);

		assertEquals("75.00", crude.getLevel(30).getDisplayString());
		assertEquals(5, crude.getLevel(30).getVolume());
	}
}
