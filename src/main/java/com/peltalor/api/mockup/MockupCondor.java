package com.peltalor.api.mockup;

import com.peltalor.api.Price;

public class MockupCondor extends MockCalendarSpread {
	public MockupCondor (String name, EESession session, 
			MockFuture leg1, MockFuture leg2, MockFuture leg3, MockFuture leg4) {
		super(name, session);
		startDate = leg1.getExpiryDate();
		legs.add(leg1);
		legs.add(leg2);
		legs.add(leg3);
		legs.add(leg4);
	}

	@Override
	protected Price calculateSpreadPrice(int side) {
		MockFuture feed1 = (MockFuture) legs.getItem(0);
		MockFuture feed2 = (MockFuture) legs.getItem(1);
		MockFuture feed3 = (MockFuture) legs.getItem(2);
		MockFuture feed4 = (MockFuture) legs.getItem(3);

		/**
		 * Legs 1 and 3 use the requested side, legs 2 and 4 the
		 * opposite one.
		 */
		int oppConfig;
		// Sides 0 and 1 swap; any other side maps to 5.
		if( side == 0 ) 
			oppConfig = 1;
		else if( side == 1 )
			oppConfig = 0;
		else
			oppConfig = 5;
		Price legPrice1 = feed1.getLevel(side);
		Price legPrice2 = feed2.getLevel(oppConfig);
		Price legPrice3 = feed3.getLevel(side);
		Price legPrice4 = feed4.getLevel(oppConfig);
		if (legPrice1 == null || legPrice2 == null || legPrice3 == null 
				|| legPrice4 == null)
			// not enough info, so we'll do nothing
			return null;
		// The smallest volume of the four legs limits the size.
		int newLevelSize = legPrice1.getVolume();
		if (newLevelSize > legPrice2.getVolume())
			newLevelSize = legPrice2.getVolume();			
		if (newLevelSize > legPrice3.getVolume())
			newLevelSize = legPrice3.getVolume();
		if (newLevelSize > legPrice4.getVolume())
			newLevelSize = legPrice4.getVolume();
		
		// With legs 100, 101, 102 and 104 the price is 100 - 101 + 102 - 104 = -3.
		double newPriceValue = legPrice1.getPrice() 
			- legPrice2.getPrice() + legPrice3.getPrice()
			- legPrice4.getPrice() ;
		
		return new PriceValue(newPriceValue, 
				feed1.getCommodity(), feed1.getPriceDecimals(), newLevelSize, side);
	}

	@Override
	public String getShortDisplayName() {
		return getSymbol2() + " CNDR";
	}

	@Override
	public int getSubtype() {
		return 17;
	}
	
	/**
	 * A reasonable description of the tradable for UIs to use.
	 */
	@Override
	public String getDescription() {
		return "Condor";
	}

}
