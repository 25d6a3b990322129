package com.peltalor.core.bep.price;

/**
 * The bid and ask level at one depth.
 */
public class DepthLevel {
	public PriceLevel bid = new PriceLevel();
	public PriceLevel ask = new PriceLevel();
	
	/**
	 * Either side may be null when the other side of the book is deeper.
	 */
	public DepthLevel(PriceLevel bid, PriceLevel ask) {
		this.bid = bid;
		this.ask = ask;
	}
}
