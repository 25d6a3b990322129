/*
 * Records and replays an order placement, reusing the amend item's named values and adding the
 * order id, side and an optional inactive marker. Built from a specification, it stores those
 * values and rebuilds the message. Built from a log line, the superclass parses them. play builds
 * a new specification from the stored values and places it through the session's order manager.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Side;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.util.dingo.MessageHeader;

public class APIPlaceOrderPlayItem extends DingoAmendPlayItem {

	public final static String TYPE = "PLACE";

	/**
	 * Instantiating from Log file
	 *
	 * @param message
	 * @param session
	 * @param player
	 * @param header
	 */
	public APIPlaceOrderPlayItem(String message, Session session, APIDingoPlayer player, MessageHeader header) {
		super(message, session, player, header);
	}

	public APIPlaceOrderPlayItem(OrderSpecification spec, APIDingoPlayer player, String orderId) {
		super(player);
		setValues(spec, orderId);
		reCreateMessage();
	}

	protected void setValues(OrderSpecification spec, String orderId) {
		setValue("OID", orderId);
		super.setValues(spec, spec.getTradable());
		// The INACTIVE key is written only for inactive specs, and createOrderSpec uses its mere
		// presence as the inactive flag.
		if (spec.isInactive())
			setValue("INACTIVE", spec.getInactiveType().toString());
		setSide(spec.getBuySell().toString());
	}

	public void setSide(String value) {
		setValue("SIDE", value);
	}

	public String getSide() {
		return getValue("SIDE");
	}

	private Side getBuySell() {
		String v = getSide();

		// The stored side text is matched against each Side value's string form; if nothing
		// matches, the result is null.
		for (Object s : Side.getValues())
			if (s.toString().equals(v))
				return (Side) s;

		return null;
	}

	@Override
	public boolean play() {
		OrderSpecification spec = createOrderSpec();

		try {
			session.getOrderManager().placeOrder(spec);
			return true;
		} catch (OrderException e) {
			e.printStackTrace();
			return false;
		}
	}

	private OrderSpecification createOrderSpec() {
		Tradable tradable = findTradable();
		String inactiveType = getValue("INACTIVE");

		OrderSpecification result = new OrderSpecification(getBuySell(), tradable, findTraderAccount(), findOrderType(),
				getPriceObject(tradable), getPrice2Object(tradable), getLots(), inactiveType != null,
				getOpenClose(), null, getReference());

		return result;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return TYPE + " " + getLots() + " lots " + getContract();
	}

}
