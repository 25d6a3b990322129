package com.peltalor.api.mockup;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/**
 * A bundle of several contract months, priced as the sum of its legs.
 *
 */
public class MockupBundle extends MockCalendarSpread {
	public MockupBundle(String name, EESession session, Tradable[] feeds) {
		super(name, session);
		for( int i=0; i < feeds.length; i++ ) {
			// Every feed must be a MockFuture, or the cast throws.
			legs.add((MockFuture) feeds[i]);
		}
		// An empty feeds array makes this index throw.
		startDate = feeds[0].getExpiryDate();
	}

	@Override
	protected Price calculateSpreadPrice(int side) {
		// 100000 is the starting value, so the bundle size is the smallest leg size below it.
		int newLevelSize = 100000;
		double newPriceValue = 0;

		for(int i = 0; i < legs.getSize(); i++) {
			MockFuture feed = (MockFuture) legs.getItem(i);
			Price feedPrice = feed.getLevel(side);
			// One leg without a price on that side leaves the whole bundle unpriced.
			if (feedPrice == null)
				// not enough info, so we'll do nothing
				return null;
			// the smallest leg size is the bundle's size
			if (newLevelSize > feedPrice.getVolume())
				newLevelSize = feedPrice.getVolume();			
			// we add up the prices of the legs
			newPriceValue += feedPrice.getPrice();
		}
		
		MockFuture feed = (MockFuture) legs.getElementAt(0);
		return new PriceValue(
				newPriceValue, feed.getCommodity(), 
				feed.getPriceDecimals(),
				newLevelSize, side);
		
	}

	@Override
	public String getShortDisplayName() {
		return getSymbol2() + " BNDL";
	}

	@Override
	public int getSubtype() {
		return 5;
	}
	
	/**
	 * A reasonable description of the tradable for UIs to use.
	 */
	@Override
	public String getDescription() {
		return "Bundle";
	}

}
