package com.peltalor.core.bep.price;

import com.peltalor.api.Price;

import java.util.Comparator;

/**
 * A price with the ratio and volume applied to it.
 */
public class PriceLevel implements Comparable {
	public Price price;			// the actual price
	public double ratio;		// the ratio that was applied
	public int volume;			// the volume that was applied

	public String toString() {
		// Throws a NullPointerException when price is null.
		return "{" + (price.getValue() * ratio) + " (" + price.getValue() + ":" + ratio + ") V:" + volume;
	}
	
	public PriceLevel() {
		this.price = null;
		this.ratio = 1.0;
		this.volume = 0;
	}
	
	public PriceLevel(Price price, double ratio, int volume) {
		this.price = price;
		this.ratio = ratio;
		this.volume = volume;
	}

	public int comparePrice(PriceLevel o) {
		double x = price == null ? 0.0 : price.getValue(),
			y = o.price == null ? 0.0 : o.price.getValue();
		x *= ratio;
		y *= o.ratio;
		// Ascending by scaled price; byPriceDescending inverts this order for bids.
		return (x < y) ? -1 : ((x > y) ? 1 : 0);
	}
	
	public static Comparator<PriceLevel> byPriceDescending() {
		return new Comparator<PriceLevel>() {
			public int compare(PriceLevel x, PriceLevel y) {
				return -1 * x.comparePrice(y);
			}
		};
	}

	public int compareTo(Object o) {
		return comparePrice((PriceLevel)o);
	}
}
