package com.peltalor.api;

/**
 * Is used to correctly position instances of strategy option tags to be
 * represented on a tradable.
 *
*/
public class UnderlyingInfo {
	/**
	 * String representing the price in the option representation or standard String.format format string syntax.
	 */
	public String price;
	/**
	 * The delta in the option representation.
	 */
	public int delta;

	/**
	 * The argument order is delta first, then price, which is the reverse of the field order.
	 */
	public UnderlyingInfo(int delta, String price) {
		this.delta = delta;
		this.price = price;
	}
}
