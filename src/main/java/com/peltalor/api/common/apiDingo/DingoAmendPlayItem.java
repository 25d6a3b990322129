/*
 * Records and replays an amendment to an existing order, stored as named values in a logged
 * message. The recording constructor copies the order id, an optional ignore-delegates flag and
 * each amendment field that is set, then rebuilds the message text. The log constructor takes the
 * message as it was read. play looks up the order by its stored id, turns the stored price strings
 * back into prices with that order's price format, and sends the amendment through the session's
 * order manager.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.LogEntry;

public class DingoAmendPlayItem extends APIDingoPlayItem {

	public final static String TYPE = "AMEND";

	public DingoAmendPlayItem(Order order, OrderAmendment amendment, boolean ignoreDelegates, APIDingoPlayer player) {
		super(player.getSession(), player);

		setValue("OID", order.getOrderInfo().getPATSId());

		// Only a true flag is stored; a missing key reads back as false.
		if (ignoreDelegates)
			setValue("IGNORE_DELEGATES", ignoreDelegates);

		setValues(amendment, order.getTradable());
		reCreateMessage();
	}

	protected DingoAmendPlayItem(APIDingoPlayer player) {
		super(player.getSession(), player);
	}

	/**
	 * Fields left at their unset marker (null, or -1 for lots and open/close) are not written, so
	 * getLots and getOpenClose fall back to -1 on replay. Prices are stored as text in the
	 * tradable's own price format.
	 */
	protected void setValues(OrderAmendment amendment, Tradable tradable) {
		if (amendment.getOrderType() != null)
			setValue("OT", amendment.getOrderType().getOrderType());

		setTradable(tradable);

		if (amendment.getLots() != -1)
			setValue("LOTS", amendment.getLots());

		if (amendment.getPrice() != null)
			setValue("PRICE", tradable.getPriceFormat().format(amendment.getPrice()));

		if (amendment.getPrice2() != null)
			setValue("PRICE2", tradable.getPriceFormat().format(amendment.getPrice2()));

		if (amendment.getTraderAccount() != null)
			setValue("ACCOUNT", amendment.getTraderAccount().getName());

		if (amendment.getReference() != null)
			setValue("REF", amendment.getReference());

		if (amendment.getOpenClose() != -1)
			setValue("OC", amendment.getOpenClose());
	}

	public DingoAmendPlayItem(String message, Session session, APIDingoPlayer player, MessageHeader header) {
		super(message, session, player, header);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	protected Price getPriceObject(Tradable t) {
		Price price = null;

		// When no price was logged this returns null, and play passes that null straight into the
		// amendment.
		if (getPrice() != null)
			price = t.getPriceFormat().getPriceFor(getPrice());

		return price;
	}

	protected Price getPrice2Object(Tradable t) {
		Price price = null;

		if (getPrice2() != null)
			price = t.getPriceFormat().getPriceFor(getPrice2());

		return price;
	}

	@Override
	public boolean play() {
		// A disabled item counts as played without touching the order manager.
		if (!isEnabled())
			return true;

		Order order = findOrder(getOrder());

		// The item fails when no order is found for the logged id.
		if (order == null)
			return false;
	
		Tradable t = order.getTradable();

		OrderAmendment amendment = new OrderAmendment(findTraderAccount(),  getPriceObject(t), getPrice2Object(t),
                                                      getLots(), getOpenClose(), null, getReference());
		try {
			session.getOrderManager().amend(order, amendment, isIgnoreDelegates());
			return true;
		} catch (OrderException e) {
			return false;
		}
	}

	public boolean isIgnoreDelegates() {
		return getValue("IGNORE_DELEGATES", false);
	}

	public void setIgnoreDelegates(boolean val) {
		setValue("IGNORE_DELEGATES", val);
	}

	public String getReference() {
		return getValue("REF");
	}

	public void setReference(String ref) {
		setValue("REF", ref);
	}

	public int getOpenClose() {
		return getValue("OC", -1);
	}

	public void setOpenClose(int val) {
		setValue("OC", val);
	}

	public String getPrice() {
		return getValue("PRICE");
	}

	public void setPrice(String price) {
		setValue("PRICE", price);
	}

	public String getPrice2() {
		return getValue("PRICE2");
	}

	public void setPrice2(String price) {
		setValue("PRICE2", price);
	}

	public int getLots() {
		return getValue("LOTS", -1);
	}

	public void setLots(int lots) {
		setValue("LOTS", lots);
	}

	private String getTraderAccount() {
		return getValue("ACCOUNT");
	}

	public LogEntry copy() {
		// Builds a new item from the original message text, with a new header made from this
		// item's header.
		return new DingoAmendPlayItem(getOriginalMessage(), session, player, new MessageHeader(getHeader()));
	}

	@Override
	public String toString() {
		return getType() + " " + getOrder();
	}

}
