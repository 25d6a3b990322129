/*
 * Sets up a mock exchange that uses CME behaviour. On first request it fills its commodity list
 * with three fixed commodities, and a flag ensures the list is built only once.
 */
package com.peltalor.api.mockup;

public class EEExchangeCME_E$ extends EEExchange {

	public EEExchangeCME_E$(EESession session) {
		super("CME_E$", "CME_E$", session);
	}

	void loadCommodities() {
		if (isLoaded) {
			return;
		}
		isLoaded = true;
		// The commodity list is created here, so it stays null until the first load. After that,
		// later calls return early on the flag.
		commodities = new EEFinancialObjectListModel(true, true);
		EECommodity c = new EECommodity("GE", "GE", session, 4350.0, 10, 0.5);
		c.setExchange(this);
		commodities.add(c);

		c = new EECommodity("GE0", "GE0", session, 118.0, 100, 0.01);
		c.setExchange(this);
		commodities.add(c);

		c = new EECommodity("GE1", "GE1", session, 113.0, 100, 0.01);
		c.setExchange(this);
		commodities.add(c);
	}

	public ExchangeBehaviour getExchangeBehaviour() {
		return ExchangeBehaviour.CME;
	}
}
