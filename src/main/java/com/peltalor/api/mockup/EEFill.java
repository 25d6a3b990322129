/*
 * Mock fill record. The constructor copies the order, side, lots, tradable, account and price, and
 * stamps the current time as both the fill time and the host-received time. Ids come from a static
 * counter shared by all instances, so the first fill gets "0", the next "1", and so on.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.FillType;
import com.peltalor.api.common.AbstractFill;

import java.util.Calendar;

class EEFill extends AbstractFill {

	private AbstractTradable2 traderAccount;

	private static int maxId = 0;

	EEFill(EEOrder order, Side buySell, FillType fillType, int lots, EETradable tradable, EETraderAccount traderAccount, EEPrice price) {
		this.order = order;
		this.tradable = tradable;
		this.buySell = buySell;
		this.fillType = fillType;
		this.lots = lots;
		this.price = price;
		// The host-received time reuses the same Date object as the fill time, so the two are
		// identical.
		timeFilled = Calendar.getInstance().getTime();
		timeHostReceived = timeFilled;
		userName = "mr Mockup";
		this.traderAccount = traderAccount;
		fillId = "" + maxId++;
	}

	public AbstractTradable2 getTraderAccount() {
		return traderAccount;
	}

	@Override
	public EEFill clone() {
		return new EEFill((EEOrder) order, buySell, fillType, lots, (EETradable) tradable, (EETraderAccount) traderAccount, (EEPrice) price);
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
}
