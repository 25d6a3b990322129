package com.peltalor.core.bep.price;

/**
 * Class modeling an instance of a best prices object.
 *
 */
public class BestPrices {

	/**
	 * Each field starts as an empty DecoratedPrice rather than null, so comparisons in the
	 * calculator can read .price directly.
	 */
	public DecoratedPrice	bid		= new DecoratedPrice();
	public DecoratedPrice	offer	= new DecoratedPrice();
	public DecoratedPrice	last	= new DecoratedPrice();
	public DecoratedPrice	high	= new DecoratedPrice();
	public DecoratedPrice	low		= new DecoratedPrice();

	/** This is not part of public interface because it must only be used in conjunction with last price. */
	protected long			lastPriceChangeTime;

	/**
	 * Default ctor.
	 */
	public BestPrices() {
	}

}
