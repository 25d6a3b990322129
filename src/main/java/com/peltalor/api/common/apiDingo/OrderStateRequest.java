package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.stas.BaseMessage;

/**
 * Tells the session's other API users that a user is cancelling an order, and whether the cancel
 * goes to the exchange. The message type is the one the API log gives a cancel.
 */
public class OrderStateRequest extends BaseMessage {

	public OrderStateRequest(Session session, String user, Order order, boolean sendToExchange) {
		super("CANCEL"); // DingoCancelPlayItem.TYPE
		// Without order info no OID field is set. USER and TO_EXCHANGE are always sent.
		if (order.getOrderInfo() != null) {
			setField("OID", order.getOrderInfo().getPATSId());
		}
		setField("USER", user);
		setBoolean("TO_EXCHANGE", sendToExchange);
	}
}
