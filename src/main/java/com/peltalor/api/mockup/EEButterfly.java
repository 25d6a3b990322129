/*
 * Prices a three-leg butterfly as the first leg minus twice the middle plus the third, with tick
 * settings from the first leg, and returns null if any leg lacks a price.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;

public class EEButterfly extends EEStrategy {

	/**
	 * Legs are kept in the order given, which calculatePrice reads by index 0 to 2; the expiry
	 * comes from the first leg.
	 */
	public EEButterfly(String id, EESession session, EEFuture future1, EEFuture future2, EEFuture future3) {
		super(id, session);
		expiryDate = future1.getExpiryDate();
		futures.add(future1);
		futures.add(future2);
		futures.add(future3);
	}

	protected Price calculatePrice(int pricetype) {

		EEFuture f1 = (EEFuture) futures.get(0);
		EEFuture f2 = (EEFuture) futures.get(1);
		EEFuture f3 = (EEFuture) futures.get(2);

		// the middle leg is quoted on the opposite side of the book
		int oppositeType;
		// Types 0 and 1 swap; any other type reads the middle leg at type 5.
		if (pricetype == 0)
			oppositeType = 1;
		else if (pricetype == 1)
			oppositeType = 0;
		else
			oppositeType = 5;

		Price p1 = f1.getPrice(pricetype);

		Price p2 = f2.getPrice(oppositeType);

		Price p3 = f3.getPrice(pricetype);

		if (p1 == null || p2 == null || p3 == null) {
			return null;

		}

		// Volume is the smallest of all three legs.
		int min = p1.getVolume();

		if (min > p2.getVolume())
			min = p2.getVolume();

		if (min > p3.getVolume())
			min = p3.getVolume();

		// Example: legs at 100, 101 and 103 give 100 - 202 + 103 = 1.
		double price = p1.getPrice() - (2 * p2.getPrice()) + p3.getPrice();

		return new EEDecimalPrice(price, f1.getTickSize(), f1.getTicksPerPoint(), min, pricetype);
	}

	public String getShortDisplayName() {
		return getDate() + " FLY";
	}

	public int getSubtype() {
		return 3;
	}

	@Override
	public String getLotSize() {
		return "Butterfly";
	}
}
