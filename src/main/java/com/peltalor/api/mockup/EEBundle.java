/*
 * Prices a bundle of futures as the sum of its legs' prices for one price type, quoting the
 * smallest leg volume and the first leg's tick size and ticks per point; a leg without a price
 * gives no bundle price.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

public class EEBundle extends EEStrategy {

	/**
	 * Each leg must be an EEFuture or the cast throws ClassCastException; an empty array fails at
	 * legs[0].
	 */
	public EEBundle(String id, EESession session, Tradable[] legs) {
		super(id, session);
		for (int i = 0; i < legs.length; i++)
			futures.add((EEFuture) legs[i]);

		expiryDate = legs[0].getExpiryDate();
	}

	protected Price calculatePrice(int pricetype) {
		// The starting value caps the volume at 100000. Example: legs at 10.5 for 3 lots and 11.0
		// for 7 give 21.5 for 3 lots.
		int min = 100000;

		double price = 0;
		for (int i = 0; i < futures.getSize(); i++) {

			EEFuture f = (EEFuture) futures.get(i);

			Price p = f.getPrice(pricetype);

			if (p == null)
				return null;

			if (min > p.getVolume())
				min = p.getVolume();

			price += p.getPrice();

		}

		EEFuture f = (EEFuture) futures.getElementAt(0);

		return new EEDecimalPrice(price, f.getTickSize(), f.getTicksPerPoint(), min, pricetype);
	}

	public String getShortDisplayName() {
		return getDate() + " BNDL";
	}

	public int getSubtype() {
		return 5;
	}

	@Override
	public String getLotSize() {
		return "Bundle";
	}
}
