/*
 * Stands in for the CBoT exchange in tests, replacing the inherited default commodities with two
 * of its own. They are built on first request and each one is linked back to this exchange.
 */
package com.peltalor.api.prismtest;

public class CbotExchange extends TestExchange {
    public CbotExchange(TestSession session) {
        super("CBoT", "CBoT", session);
    }

    @Override
    void loadCommodities() {
        // The flag is set before the list is built, so any later call returns at once and keeps
        // the existing list.
        if (commoditiesLoaded)
            return;
        commoditiesLoaded = true;

        commodities = new NamedObjectList(true, true);
        TestCommodity c;

        c = new TestCommodity("TNOTE10", "TNOTE10", session, 110.0, 3200, 0.005);
        c.setExchange(this);

        this.commodities.add(c);

        c = new TestCommodity("BUND", "BUND10", session, 90.00, 100, 0.01);
        c.setExchange(this);
        this.commodities.add(c);
        
    }
}
