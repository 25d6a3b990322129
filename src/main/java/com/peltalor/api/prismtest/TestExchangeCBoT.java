/*
 * Defines the CBoT test exchange; its loadCommodities builds a fixed list of two commodities, and
 * only on the first call.
 */
package com.peltalor.api.prismtest;

public class TestExchangeCBoT extends TestExchange {
    public TestExchangeCBoT(TestSession session) {
	super("CBoT", "CBoT", session);
    }
    
     void loadCommodities() {
	 if (commoditiesLoaded) {
	     return;
	 }
	 commoditiesLoaded = true;
	 
         commodities = new NamedObjectList(true, true);
	 TestCommodity c = new TestCommodity("TNOTE10", "TNOTE10", session, 110, 3200, 0.005);
	 // Each commodity is linked back to this exchange before it is added to the list.
	 c.setExchange(this);
         commodities.add(c);
	 
	 TestCommodity c1 = new TestCommodity("BUND", "BUND10", session, 90, 100, 0.01);
	 c1.setExchange(this);
         commodities.add(c1);
     }
    
}
