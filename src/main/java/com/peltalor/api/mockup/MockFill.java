package com.peltalor.api.mockup;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.FillType;
import com.peltalor.api.Side;
import com.peltalor.api.common.AbstractFill;

import java.util.Calendar;

/**
 * Representation of a deal done with the exchange.
 * 
 */
class MockFill extends AbstractFill {
	private com.peltalor.api.AbstractTradable2 traderAccount; 
	/**
	 * Shared by all fills and not synchronized, so fills created at the same time on different
	 * threads can get the same id.
	 */
	private static int maxId=0;

	/**
	 * Constructor for a mockup fill object.
	 * 
	 * 
	 * @param order
	 * 
	 * @param buySell
	 * 
	 * @param fillType to diagnose what kind of fill it is.
	 * 
	 * @param size
	 *            of the fill
	 * 
	 * @param tradable
	 * 
	 * @param traderAccount
	 * 
	 * @param price
	 *            at which fill was made.
	 * 
	 */
	MockFill(MockOrder order, Side buySell, FillType fillType, int size,
			EEInstrument tradable, EETraderAccount traderAccount, EEPrice price) {
		this.order = order;
		this.tradable = tradable;
		this.buySell = buySell;
		this.fillType = fillType;
		this.lots = size;
		this.price = price;
		this.timeFilled = Calendar.getInstance().getTime();
		this.timeHostReceived = timeFilled;
		// Every mockup fill carries the same fixed user name.
		this.userName="mr Mockup";
		this.traderAccount=traderAccount;
		// Ids count up from "0" in creation order.
		this.fillId=""+(maxId++);
	}

	@Override
	public com.peltalor.api.AbstractTradable2 getTraderAccount() {
		return traderAccount;
	}

	public MockFill copy() {
		// The copy takes a new fill id and the current time, so it is not equal to the original
		// field by field.
		return new MockFill((MockOrder)order, buySell, fillType, lots,
				(EEInstrument)tradable, (EETraderAccount)traderAccount, (EEPrice)price);
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	@Override
	public long getSequence() {
		return 0;
	}

	@Override
	public long getOrderHistorySequence() {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Never throws CloneNotSupportedException; it returns a copy with a fresh id and
		// timestamp.
		return copy();
	}

}
