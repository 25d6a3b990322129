package com.peltalor.api.mockup;

import com.peltalor.api.Price;

public class MockupButterfly extends MockCalendarSpread {
	public MockupButterfly (String name, EESession session, 
			MockFuture leg1, MockFuture leg2, MockFuture leg3) {
		super(name, session);
		startDate = leg1.getExpiryDate();
		legs.add(leg1);
		legs.add(leg2);
		legs.add(leg3);
	}

	@Override
	protected Price calculateSpreadPrice(int side) {
		MockFuture feed1 = (MockFuture) legs.getItem(0);
		MockFuture feed2 = (MockFuture) legs.getItem(1);
		MockFuture feed3 = (MockFuture) legs.getItem(2);

		// the middle leg uses the opposite side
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
		if (legPrice1 == null || legPrice2 == null || legPrice3 == null )
			// not enough info, so we'll do nothing
			return null;
		// All three legs limit the size.
		int newLevelSize = legPrice1.getVolume();
		if (newLevelSize > legPrice2.getVolume())
			newLevelSize = legPrice2.getVolume();			
		if (newLevelSize > legPrice3.getVolume())
			newLevelSize = legPrice3.getVolume();

		// you can price a butterfly with one end, a second, and a third
		double newPriceValue = legPrice1.getPrice() 
			- 2 * legPrice2.getPrice() + legPrice3.getPrice();
		
		return new PriceValue(newPriceValue, 
				feed1.getCommodity(), feed1.getPriceDecimals(), newLevelSize, side);
	}

	@Override
	public String getShortDisplayName() {
		return getSymbol2() + " FLY";
	}

	@Override
	public int getSubtype() {
		return 3;
	}
	
	/**
	 * A reasonable description of the tradable for UIs to use.
	 */
	@Override
	public String getDescription() {
		return "Butterfly";
	}

}
