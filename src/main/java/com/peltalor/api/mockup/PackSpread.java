/*
 * A mockup pack spread that prices four futures as one instrument. Each side's price is the sum of
 * the four legs' prices on that side. Its volume is the smallest volume among the legs. If any leg
 * has no level on that side, the pack has no price there.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;

/**
 * Mockup pack: four futures priced as the sum of their prices on the requested side.
 */
public class PackSpread extends MockCalendarSpread {
	/**
	 * The legs are kept in the order given, and the pack's start date is the first leg's expiry.
	 */
	public PackSpread (String name, EESession session, 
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
		// The legs are read back by index, so the pack needs the four legs the constructor added,
		// as MockFuture.
		MockFuture feed1 = (MockFuture) legs.getItem(0);
		MockFuture feed2 = (MockFuture) legs.getItem(1);
		MockFuture feed3 = (MockFuture) legs.getItem(2);
		MockFuture feed4 = (MockFuture) legs.getItem(3);

		Price legPrice1 = feed1.getLevel(side);
		Price legPrice2 = feed2.getLevel(side);
		Price legPrice3 = feed3.getLevel(side);
		Price legPrice4 = feed4.getLevel(side);
		// If a single leg has no level on the requested side, the whole pack has no price on that
		// side.
		if (legPrice1 == null || legPrice2 == null || legPrice3 == null 
				|| legPrice4 == null)
			return null;
		// No more packs can be filled than the smallest leg allows.
		int newLevelSize = Math.min(Math.min(legPrice1.getVolume(), legPrice2.getVolume()),
				Math.min(legPrice3.getVolume(), legPrice4.getVolume()));

		// For example, leg prices 1.5, 1.2, 1.0 and 0.8 give a pack price of 4.5.
		double newPriceValue = legPrice1.getPrice() + legPrice2.getPrice()
			+ legPrice3.getPrice() + legPrice4.getPrice();

		// The commodity and price decimals come from the first leg only.
		return new PriceValue(newPriceValue, 
				feed1.getCommodity(), feed1.getPriceDecimals(), newLevelSize, side);
	}

	@Override
	public String getShortDisplayName() {
		return getSymbol2() + " PCK";
	}

	@Override
	public int getSubtype() {
		return 26;
	}

	@Override
	public String getDescription() {
		return "Pack";
	}

}
