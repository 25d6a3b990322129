/*
 * Mock CME-behaving exchange. On first request it lazily builds a name-keyed commodity list of
 * three fixed index and rate markets, each with its own price, multiplier and tick arguments. The
 * isLoaded flag ensures the list is built only once.
 */
package com.peltalor.api.mockup;

public class EEExchangeCME extends EEExchange {

    public EEExchangeCME(EESession session) {
        super("CME", "CME", session);
    }
    
    /**
     * Overrides the default markets. The flag check comes first, so repeated calls keep the list
     * already built.
     */
    void loadCommodities() {
        if(isLoaded) {
            return;
        }
        isLoaded = true;
        commodities = new NamedObjectList(true, true);
        EECommodity c = new EECommodity("mini S&P", "mini S&P", session, 1000.0, 100, 0.25);
        c.setExchange(this);
        commodities.add(c);

        EECommodity c1 = new EECommodity("GbxEurodlr", "GbxEurodlr", session, 6000.0, 10000, 0.0025);
        c1.setExchange(this);
        commodities.add(c1);

        EECommodity c2 = new EECommodity("miniNASDAQ", "miniNASDAQ", session, 1000.0, 100, 0.5);
        c2.setExchange(this);
        commodities.add(c2);
    }

    public ExchangeBehaviour getExchangeBehaviour() {
        return ExchangeBehaviour.CME;
    }
}
