/*
 * Records and replays the cancel of one order, storing the order id, tradable and ignore-delegates
 * flag as logged values. play finds the order by id and cancels it through the session's order
 * manager. It sets failureReason when the order is missing or the cancel throws.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Session;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.LogEntry;

public class DingoCancelPlayItem extends APIDingoPlayItem {

	public final static String TYPE = "CANCEL";

	public DingoCancelPlayItem(String message, Session session, APIDingoPlayer player, MessageHeader header) {
		super(message, session, player, header);
	}

	public DingoCancelPlayItem(Session session, APIDingoPlayer player, Order order, boolean ignoreDelegates) {
		super(session, player);
		setIgnoreDelegates(ignoreDelegates);
		setOrder(order.getOrderInfo().getPATSId());
		setTradable(order.getTradable());
		// The message text is rebuilt from the values just set, so the item can be written to the
		// log.
		reCreateMessage();
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public boolean play() {
		// Disabled items are skipped but still count as played.
		if (!isEnabled())
			return true;

		boolean i = isIgnoreDelegates();

		Order o = findOrder(getOrder());
		if (o == null) {
			failureReason = "Could not find order";
			return false;
		}

		try {
			session.getOrderManager().cancel(o, i);
			return true;
		} catch (OrderException e) {
			failureReason = e.getLocalizedMessage();
			return false;
		}
	}

	private boolean isIgnoreDelegates() {
		return getValue("IGNORE_DELEGATES", false);
	}

	private void setIgnoreDelegates(boolean val){
		setValue("IGNORE_DELEGATES", val);
	}

	public LogEntry copy() {
		return new DingoCancelPlayItem(getOriginalMessage(), session, player, new MessageHeader(getHeader()));
	}

	@Override
	public String toString() {
		return TYPE + " " +  getOrder();
	}

}
