package com.peltalor.core.bep.price;

/**
 * Class modeling an instance of a DOM price.
 *
 */
public class DOMPrice {

	/**
	 * These defaults are always replaced by the constructor arguments, which may be null.
	 */
	public DecoratedPrice bid = new DecoratedPrice();
	public DecoratedPrice offer = new DecoratedPrice();

	/**
	 * Ctor.
	 *
	 * @param bid
	 * @param ask
	 */
	public DOMPrice(final DecoratedPrice  bid, final DecoratedPrice  ask) {
		this.bid = bid;
		this.offer = ask;
	}
}
