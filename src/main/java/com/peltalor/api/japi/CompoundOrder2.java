package com.peltalor.api.japi;

import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

/**
 * The order of a broker intervention order type. The broker works it through orders of its own,
 * so an order naming it as parent is not listed among its sub-orders (see JOrder.setParent).
 */
class CompoundOrder2 extends JOrder {

	/**
	 * Adds nothing to JOrder. Only the type sets these orders apart.
	 */
	CompoundOrder2(JSession session, JOrderInfo orderInfo, Tradable tradable, Side side) {
		super(session, orderInfo, tradable, side);
	}
}
