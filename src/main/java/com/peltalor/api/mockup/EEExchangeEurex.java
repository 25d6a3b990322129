/*
 * Mock exchange that lazily builds four fixed commodities once. It keeps the inherited NORMAL
 * behaviour, because getExchangeBehaviour is not overridden.
 */
package com.peltalor.api.mockup;

public class EEExchangeEurex extends EEExchange {

    public EEExchangeEurex(EESession session) {
        super("Eurex", "Eurex", session);
    }
    void loadCommodities() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        // A new list is created only on the first load, and each commodity is linked back to this
        // exchange before it is added.
        commodities = new NamedObjectList(true, true);
        EECommodity c = new EECommodity("DAX", "DAX", session, 4350.0, 10, 0.5);
        c.setExchange(this);
        commodities.add(c);

        c = new EECommodity("Bund", "Bund", session, 118.0, 100, 0.01);
        c.setExchange(this);
        commodities.add(c);

        c = new EECommodity("Bobl", "Bobl", session, 113.0, 100, 0.01);
        c.setExchange(this);
        commodities.add(c);

        c = new EECommodity("Schatz", "Schatz", session, 106, 1000, 0.005);
        c.setExchange(this);
        commodities.add(c);
    }
}
