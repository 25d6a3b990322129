package com.peltalor.api.common.apiDingo;

import com.peltalor.api.OrderSpecification;
import com.peltalor.stas.BaseMessage;

/**
 * Tells the session's other API users that a user placed an order: its id, tradable, side, lots and
 * account. The message type is the one the API log gives a placed order.
 */
public class OrderPlacedRequest extends BaseMessage {

	public OrderPlacedRequest(OrderSpecification spec, String user, String orderId) {
		super("PLACE"); // APIPlaceOrderPlayItem.TYPE
		// The id comes from the caller, not from the specification.
		setField("OID", orderId);
		setField("USER", user);
		if (spec.getTradable() != null) {
			setField("TRADABLE", spec.getTradable().getName());
		}
		if (spec.getBuySell() != null) {
			setField("SIDE", spec.getBuySell().toString());
		}
		// Lots is always sent. Tradable, side and account are left out when null.
		setInt("LOTS", spec.getLots());
		if (spec.getTraderAccount() != null) {
			setField("ACCOUNT", spec.getTraderAccount().getName());
		}
	}
}
