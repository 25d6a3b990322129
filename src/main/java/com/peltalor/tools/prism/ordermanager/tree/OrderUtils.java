/*
 * Derives one order's distance and position column text from its tradable's prices and book.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

public final class OrderUtils {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private OrderUtils() {
		super();
	}
	
	public static int getDistance(Order order) {
		// A buy order is measured against the offer and any other side against the bid; with
		// either price missing the distance is 0.
		Price price = order.getDetails().getPrice();
		Price last = 
			order.getSide() == Side.BUY ? order.getTradable().getLevel(Tradable.OFFER_PRICE) : order.getTradable().getLevel(Tradable.BID_PRICE);
		if (price == null) {
			return 0;
		}
		if (last == null) {
			return 0;
		}

		// The result is the absolute value of price.compareTo2(last).
		int distance = price.compareTo2(last);
		return (distance >= 0) ? distance : -distance;
	}
	
	public static String getPosition(Order order) {
		AbstractTradable2 account = (AbstractTradable2) order.getDetails().getTraderAccount();
		// Without a trader account, or without a position for it, the literal WorkingAndFilled is
		// shown instead of a number.
		if (account == null) {
			return "WorkingAndFilled";
		}
	    Position level = order.getTradable().getBookView(account);
		if (level == null) {
			return "WorkingAndFilled";
		}
		return String.valueOf(level.getBuyCount() - level.getOpenCount());
	}
}
