/*
 * Defines the CME test exchange; its loadCommodities swaps in a fixed list of three commodities,
 * each linked back to this exchange.
 */
package com.peltalor.api.prismtest;

public class TestExchangeCME extends TestExchange{
    public TestExchangeCME(TestSession session) {
	super("CME", "CME", session);
    }

    /**
     * Replaces the default list; the commoditiesLoaded check stops a second call adding duplicate
     * commodities.
     */
    void loadCommodities() {
	if (commoditiesLoaded) {
	    return;
	}
	commoditiesLoaded = true;

	// A new list is built rather than added to, so any commodities held before the first load are
	// dropped.
	commodities = new NamedObjectList(true, true);
	TestCommodity c = new TestCommodity("mini S&P", "mini S&P", session, 1000, 100, 0.25);
	c.setExchange(this);
        commodities.add(c);

	TestCommodity c1 = new TestCommodity("GbxEurodlr", "GbxEurodlr", session, 6000, 10000, 0.0025);
	c1.setExchange(this);
        commodities.add(c1);

	TestCommodity c2 = new TestCommodity("miniNASDAQ", "miniNASDAQ", session, 1000, 100, 0.5);
	c2.setExchange(this);
        commodities.add(c2);
    }
}
