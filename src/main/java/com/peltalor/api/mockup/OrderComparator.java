/*
 * Sorts EEOrder objects by the price in their order info, lowest first, but reverses that for buy
 * orders so buys sort highest price first.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;

import java.util.Comparator;

class OrderComparator implements Comparator {
	public int compare (Object o1, Object o2) {
		EEOrder order1 = (EEOrder)o1;
		EEOrder order2 = (EEOrder)o2;
		int comp = 0;
		if (order1.getOrderInfo().getPrice().getPrice() > order2.getOrderInfo().getPrice().getPrice())
			comp = 1;
		else if (order1.getOrderInfo().getPrice().getPrice() < order2.getOrderInfo().getPrice().getPrice())
			comp = -1;
		// Only order1's side is read, so the direction is right only when both orders share a
		// side.
		if (order1.getBuySell() == Side.BUY)
			return -comp;
		return comp;
	}
}
