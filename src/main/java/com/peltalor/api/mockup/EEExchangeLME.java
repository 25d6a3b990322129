/*
 * Mock exchange that reports LME behaviour and lazily builds a single fixed commodity, guarded by
 * the isLoaded flag.
 */
package com.peltalor.api.mockup;

public class EEExchangeLME extends EEExchange {

    public EEExchangeLME(EESession session) {
        super("LME", "LME", session);
    }
    
    void loadCommodities() {
        if(isLoaded) {
            return;
        }
        isLoaded = true;
        commodities = new NamedObjectList(true, true);
        EECommodity c = new EECommodity("Copper", "Copper", session, 1000.0, 100, 0.25);
        c.setExchange(this);
        commodities.add(c);
    }

    public ExchangeBehaviour getExchangeBehaviour() {
        return ExchangeBehaviour.LME;
    }
}
