package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.stas.BaseMessage;

/**
 * Tells the session's other API users that a user is amending an order, and whether by cancel and
 * replace. The message type is the one the API log gives an amendment.
 */
public class OrderAmendRequest extends BaseMessage {

	public OrderAmendRequest(Order order, OrderAmendment amendment, boolean cancelReplace, String user) {
		super("AMEND"); // DingoAmendPlayItem.TYPE
		// An order with no order info is sent without an OID field.
		if (order.getOrderInfo() != null) {
			setField("OID", order.getOrderInfo().getPATSId());
		}
		setField("USER", user);
		// Lots of -1 mean unchanged and are not sent.
		if (amendment.getLots() != -1) {
			setInt("LOTS", amendment.getLots());
		}
		// A null reference is left out. CANCEL_REPLACE below is always sent, even when false.
		if (amendment.getReference() != null) {
			setField("REF", amendment.getReference());
		}
		setBoolean("CANCEL_REPLACE", cancelReplace);
	}
}
