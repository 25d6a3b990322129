/*
 * A cache key pairing a decimals count with an amount. The amounts are compared with
 * Double.compare, and the key serves as the map key for the format caches.
 */
package com.peltalor.api.common.prices;

class PriceKey {

	private double amount;
	
	private int decimals;

	public PriceKey(int d, double a) {
		decimals = d;
		amount = a;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PriceKey)) {
			return false;
		}
		PriceKey k = (PriceKey) obj;
		
		return decimals == k.decimals && Double.compare(amount, k.amount) == 0;
	}

	@Override
	public int hashCode() {
		// Both fields are scaled by 47 and summed, then truncated to an int, so equal keys always
		// share a hash.
		return (int)(decimals * 47 + amount * 47d);

	}
}
