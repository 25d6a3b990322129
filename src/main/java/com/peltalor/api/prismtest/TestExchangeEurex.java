/*
 * Defines the XEUREX test exchange; its loadCommodities fills a fixed list of four commodities
 * once, and the commoditiesLoaded flag makes later calls return at once.
 */
package com.peltalor.api.prismtest;

public class TestExchangeEurex extends TestExchange {
    public TestExchangeEurex(TestSession session) {
	super("XEUREX", "XEUREX", session);
    }
    
     void loadCommodities() {
	 if (commoditiesLoaded) {
	     return;
	 }
	 commoditiesLoaded = true;
	 
         commodities = new NamedObjectList(true, true);
	 TestCommodity c = new TestCommodity("DAX", "DAX", session, 4350, 10, 0.5);
	 c.setExchange(this);
         commodities.add(c);
	 
	 // The variable c is reused for each entry, but every new object gets its own setExchange call
	 // before it is added.
	 c = new TestCommodity("Bund", "Bund", session, 118, 100, 0.01);
	 c.setExchange(this);
	 commodities.add(c);

	 c = new TestCommodity("Bobl", "Bobl", session, 113, 100, 0.01);
	 c.setExchange(this);
	 commodities.add(c);

	 c = new TestCommodity("Schatz", "Schatz", session, 106, 1000, 0.005);
	 c.setExchange(this);
	 commodities.add(c);
     }
}
