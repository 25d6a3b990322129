/*
 * Stands in for the XEUREX exchange in tests, overriding the inherited default commodities with
 * four of its own. They are created lazily on first request and each one points back to this
 * exchange.
 */
package com.peltalor.api.prismtest;

public class XeurexExchange extends TestExchange {
    public XeurexExchange(TestSession session) {
        super("XEUREX", "XEUREX", session);
    }

    @Override
    void loadCommodities() {
        if (commoditiesLoaded)
            return;
        // The flag is set before the list is built, so later calls return early and keep the
        // existing list.
        commoditiesLoaded = true;
        
        // A case-insensitive list sorted by each commodity's own ordering, which getCommodity
        // searches by name.
        commodities = new NamedObjectList(true, true);
        TestCommodity c;

        c = new TestCommodity("DAX", "DAX", session, 4350.00, 10, 0.5);
        c.setExchange(this);
        this.commodities.add(c);

        c = new TestCommodity("Bund", "Bund", session, 118.00, 100, 0.01);
        c.setExchange(this);
        this.commodities.add(c);

        c = new TestCommodity("Bobl", "Bobl", session, 113.00, 100, 0.01);
        c.setExchange(this);
        this.commodities.add(c);

        c = new TestCommodity("Schatz", "Schatz", session, 106.00, 1000, 0.005);
        c.setExchange(this);
        this.commodities.add(c);
    }
}
