package com.peltalor.api.common;

import java.util.Date;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;

/**
 * The position a trader account held in a tradable at the start of the trading day, entered into
 * the position as a fill of its own: the long lots count as bought and the short lots as sold.
 * It belongs to no order.
 */
public class StartOfDayTrade extends PropertyNotifier implements Fill2 {

	private final Tradable tradable;
	private final AbstractTradable2 account;
	private final int boughtLots;
	private final int soldLots;
	private final Price price;
	private final Date timestamp;
	private final Date tradeDate;

	/**
	 * @param boughtLots the long position
	 * @param soldLots the short position
	 * @param price the price the position is valued at
	 * @param timestamp when the position was taken
	 * @param tradeDate the trading day of the position
	 */
	public StartOfDayTrade(Tradable tradable, AbstractTradable2 account, int boughtLots, int soldLots, Price price,
			Date timestamp, Date tradeDate) {
		// Values are stored as given; both lot counts may be nonzero at once.
		this.tradable = tradable;
		this.account = account;
		this.boughtLots = boughtLots;
		this.soldLots = soldLots;
		this.price = price;
		this.timestamp = timestamp;
		this.tradeDate = tradeDate;
	}

	/**
	 * A start of day position has no fill id.
	 */
	public String getId() {
		return null;
	}

	/**
	 * A start of day position belongs to no order.
	 */
	public Order getOrder() {
		return null;
	}

	public int getBoughtLots() {
		return boughtLots;
	}

	public int getSoldLots() {
		return soldLots;
	}

	public Price getPrice() {
		return price;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * The receipt time is reported as the timestamp of the position.
	 */
	public Date getTimeHostReceived() {
		return timestamp;
	}

	public Date getTradeDate() {
		return tradeDate;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public AbstractTradable2 getTraderAccount() {
		return account;
	}

	/**
	 * The lots of a start of day position open it.
	 */
	public int getOpenClose() {
		return OrderAmendment.OPEN;
	}

	/**
	 * The flag is ignored: with no order there is no order open/close to consult.
	 */
	public int getOpenClose(boolean considerOrderOpenClose) {
		return getOpenClose();
	}

	/**
	 * Always VALID, whatever the expiry status of the tradable.
	 */
	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}
}
