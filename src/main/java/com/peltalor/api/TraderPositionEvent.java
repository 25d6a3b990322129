/*
 * Event whose source is the tradable, carrying the account, an optional price and a bit mask of
 * changes.
 */
package com.peltalor.api;

import java.util.EventObject;

public class TraderPositionEvent extends EventObject {

	/**
	 * Flags combine by OR into changes; a value of 3 sets both, so test with (getChanges() & flag)
	 * != 0.
	 */
	public static final int ORDER_POSITION_CHANGED = 1 << 0;
	public static final int ORDER_FILLS_CHANGED = 1 << 1;

	private TraderAccount traderAccount;
	private Price price;
	private long changes;

	public TraderPositionEvent(Tradable tradable, Price price, TraderAccount traderAccount, long changes) {
		super(tradable);
		this.traderAccount = traderAccount;
		this.changes = changes;
		this.price = price;
	}

	public Tradable getTradable() {
		return (Tradable) super.getSource();
	}

	public TraderAccount getTraderAccount() {
		return traderAccount;
	}

	public long getChanges() {
		return changes;
	}

	//  Gets the underlying price, if one changed.
	public Price getPrice () {
		return price;
	}
	
	
}
