/*
 * Stands in for the CME exchange in tests, overriding the inherited default commodities with three
 * of its own. They are created lazily on first request and each one points back to this exchange.
 */
package com.peltalor.api.prismtest;

public class CmeExchange extends TestExchange {
    public CmeExchange(TestSession session) {
        super("CME", "CME", session);
    }

    @Override
    void loadCommodities() {
        if (commoditiesLoaded)
            return;
        // The flag is raised before construction, so repeat calls do not replace the list.
        commoditiesLoaded = true;
        
        // The list ignores case and is sorted by the elements' own ordering, which makes lookups
        // through findByName work.
        commodities = new NamedObjectList(true, true);
        TestCommodity c;

        c = new TestCommodity("mini S&P", "mini S&P", session, 1000.00, 100, 0.25);
        c.setExchange(this);
        
        this.commodities.add(c);

        c = new TestCommodity("GbxEurodlr", "GbxEurodlr", session, 6000.00, 10000, 0.0025);
        c.setExchange(this);
        this.commodities.add(c);

        c = new TestCommodity("miniNASDAQ", "miniNASDAQ", session, 1000.00, 100, 0.5);
        c.setExchange(this);
        this.commodities.add(c);
    }
}
