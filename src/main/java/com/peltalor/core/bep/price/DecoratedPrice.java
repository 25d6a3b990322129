/*
 * Wraps a Price with the ratios used to scale it. Ordering compares price times price ratio,
 * ascending, and a null price counts as zero; the descending comparator reverses that order for
 * sorting bid lists.
 */
package com.peltalor.core.bep.price;

import com.peltalor.api.Price;

import java.util.Comparator;

/**
 * A lite decoration for Price that also carries information about volume and price ratios.
 *
 */
public class DecoratedPrice implements Comparable<DecoratedPrice> {
	public Price price;
	public double priceRatio;
	public int volumeRatio;

	@Override
	public String toString() {
		return new StringBuilder("{").append(price.getPrice() * priceRatio).append(" (").append(price.getPrice()).
	    	append(":").append(priceRatio).append(") V:").append(volumeRatio).toString();
	}

	@Override
	public int compareTo(DecoratedPrice p) {
		double thisPrice = this.price == null ? 0 : this.price.getPrice();
		double thatPrice = p.price == null ? 0 : p.price.getPrice();
		// Example: a price of 2.5 with ratio 2.0 compares as 5.0, so it sorts after 4.0 with ratio
		// 1.0.
		thisPrice = thisPrice * priceRatio;
		thatPrice = thatPrice * p.priceRatio;
		return (thisPrice < thatPrice ? -1 :
		        (thisPrice > thatPrice ? 1 : 0));
	}

	/**
	 * An empty holder with no price; setPrice fills in price and resets both ratios later.
	 */
	public DecoratedPrice() {
		price = null;
		priceRatio = 1.0;
		volumeRatio = 0;
	}

	public DecoratedPrice(final Price price, final double priceRatio, final int volumeRatio) {
		this.price = price;
		this.priceRatio = priceRatio;
		this.volumeRatio = volumeRatio;
	}

	public static Comparator<DecoratedPrice> getDescendingComparator() {
		return new Comparator<DecoratedPrice>(){

			@Override
			public int compare(DecoratedPrice o1, DecoratedPrice o2) {
				// Negating is safe because compareTo returns only -1, 0 or 1.
				return -1 * o1.compareTo(o2);
			}
		};
	}

}
