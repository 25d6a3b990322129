/*
 * Mock exchange with NORMAL behaviour that lazily builds a single fixed commodity, guarded by the
 * isLoaded flag.
 */
package com.peltalor.api.mockup;

public class EEExchangeIPE extends EEExchange {

    public EEExchangeIPE(EESession session) {
        super("IPE", "IPE", session);
    }
    void loadCommodities() {
        if(isLoaded) {
            return;
        }
        isLoaded = true;
        commodities = new NamedObjectList(true, true);
        EECommodity c = new EECommodity("Brent", "Brent", session, 1000.0, 100, 0.25);
        c.setExchange(this);
        commodities.add(c);
    }
}
