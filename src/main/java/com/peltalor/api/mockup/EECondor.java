/*
 * Prices a four-leg condor as p1 - p2 + p3 - p4, with tick settings from the first leg, and
 * returns null when any leg has no price.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;

public class EECondor extends EEStrategy {

	/**
	 * Leg order is fixed as given; calculatePrice reads the legs by index 0 to 3, and the expiry
	 * comes from the first leg.
	 */
	public EECondor(String id, EESession session, EEFuture future1, EEFuture future2, EEFuture future3, EEFuture future4) {
		super(id, session);
		expiryDate = future1.getExpiryDate();
		futures.add(future1);
		futures.add(future2);
		futures.add(future3);
		futures.add(future4);
	}

	protected Price calculatePrice(int pricetype) {

		EEFuture f1 = (EEFuture) futures.get(0);
		EEFuture f2 = (EEFuture) futures.get(1);
		EEFuture f3 = (EEFuture) futures.get(2);
		EEFuture f4 = (EEFuture) futures.get(3);

		// alternate legs are quoted on the opposite side of the book
		int oppositeType;
		// Types 0 and 1 swap; every other type reads the second and fourth legs at type 5.
		if (pricetype == 0)
			oppositeType = 1;
		else if (pricetype == 1)
			oppositeType = 0;
		else
			oppositeType = 5;

		Price p1 = f1.getPrice(pricetype);

		Price p2 = f2.getPrice(oppositeType);

		Price p3 = f3.getPrice(pricetype);

		Price p4 = f4.getPrice(oppositeType);

		if (p1 == null || p2 == null || p3 == null || p4 == null) {
			return null;

		}

		// Volume is the smallest of all four legs.
		int min = p1.getVolume();

		if (min > p2.getVolume())
			min = p2.getVolume();

		if (min > p3.getVolume())
			min = p3.getVolume();

		if (min > p4.getVolume())
			min = p4.getVolume();

		// Example: legs at 100, 101, 102 and 104 give -3, and EEDecimalPrice then records the
		// result as negative.
		double price = p1.getPrice() - p2.getPrice() + p3.getPrice() - p4.getPrice();

		return new EEDecimalPrice(price, f1.getTickSize(), f1.getTicksPerPoint(), min, pricetype);
	}

	public String getShortDisplayName() {
		return getDate() + " CNDR";
	}

	public int getSubtype() {
		return 17;
	}

	@Override
	public String getLotSize() {
		return "Condor";
	}
}
