/*
 * Mock exchange with CME behaviour that offers three commodities, built on the first
 * loadCommodities call.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;

public class EEExchangeCME_E$ extends MockExchange {
	
	public EEExchangeCME_E$(EESession session) {
		super("CME_E$", "CME_E$", session);
	}
	
	@Override
	void loadCommodities() {
		if (isLoaded)
			return;
		
		// The flag turns every later call into a no-op, so the list is built once.
		isLoaded = true;
		
		commodities = new NamedObjectList(true, true);
		
		// The arguments after the session are the default price, ticks per point and tick size.
		EECommodity commodity = new EECommodity("GE", "GE", session,
				4350, 10, 0.5);
		
		commodity.setExchange(this);
		commodities.add(commodity);

		commodity = new EECommodity("GE0", "GE0", session,
				118, 100, 0.01);
		
		commodity.setExchange(this);
		commodities.add(commodity);
		
		commodity = new EECommodity("GE1", "GE1", session,
				113, 100, 0.01);
		
		commodity.setExchange(this);
		commodities.add(commodity);
	}
	
	@Override
	public Exchange.ExchangeBehaviour getExchangeBehaviour() {
		return Exchange.ExchangeBehaviour.CME;
	}
}
