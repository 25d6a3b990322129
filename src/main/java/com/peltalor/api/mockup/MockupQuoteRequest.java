package com.peltalor.api.mockup;

import com.peltalor.api.RFQ;
import com.peltalor.api.TradableMarker;

import java.util.Date;

/**
 * Mockup base for tradables that take quote requests.
 * 
 * Quote requests are ignored here.
 *
 */
abstract class MockupQuoteRequest extends EEAbstractTradable implements
		TradableMarker {
	public MockupQuoteRequest(String name,
			EESession session) {
		super(name, session);
	}

	/**
	 * Quote requests are not sent anywhere by the mockup.
	 */
	@Override
	public void submitRfq(RFQ.Type type, RFQ.Side side, int size, Date rfqExpiry) {
		// do nothing
	}

	/**
	 * The mockup has no price code for quote requests.
	 */
	@Override
	public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

}
