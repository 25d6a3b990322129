package com.peltalor.tools.reflector.model;

/**
 * Both callbacks carry a flag and the model holding that order; the flag, not the model, tells
 * whether an order exists.
 */
public interface OrderPositionListener {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";
	/**
	 * Tells the listener that there is an order above the level they are being
	 * notified about.
	 * @param hasOrder true if there is an order above, false if there is none
	 * @param bm the model with the order above, if any.
	 */
	public void hasOrderAbove(boolean hasOrder, OrderLadderModel2 bm);

	/**
	 * Tells the listener that there is an order below the level they are being
	 * notified about.
	 * @param hasOrder true if there is an order below, false if there is none
	 * @param bm the model with the order below, if any.
	 */
	public void hasOrderBelow(boolean hasOrder, OrderLadderModel2 bm);

}
