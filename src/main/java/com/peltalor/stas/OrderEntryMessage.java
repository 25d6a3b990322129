/*
 * Builds the 3301 Order Entry message, and through the protected constructor subclasses reuse the
 * same fields under another type code. populate writes the order id, account, order type,
 * instrument, side, API user and origin in one call; it skips the user when null and stores the
 * MANUAL code when the origin is null. The other setters each write one field, with the side coded
 * through setSide and the book type as a decimal integer.
 */
package com.peltalor.stas;

import com.peltalor.api.OrderOrigin;

/**
 * 3301 Order Entry request and response (ack/rej).
 */
public class OrderEntryMessage extends AbstractStasOrderObject {
	/**
	 * OrderMessageHandler links type 3301 to this class for incoming messages.
	 */
	public static final MessageType<OrderEntryMessage> MESSAGE_HANDLER =
			new OrderMessageHandler<OrderEntryMessage>("3301", OrderEntryMessage.class);

	public OrderEntryMessage() {
		super("3301"); // 3301 is an Order Entry message
	}

	/**
	 * Lets subclasses keep this field layout while sending their own type code.
	 */
	protected OrderEntryMessage(String id) {
		super(id);
	}

	/**
	 * synchronized keeps two populate calls on the same object from interleaving their field
	 * writes.
	 */
	public synchronized void populate(String id, String username, String account, String tif, String exchange,
			String commodity, String contract, OrderSide side, String location, OrderOrigin origin) {
		// order identifier
		setField("OID", id);

		// user, only set when given
		if (username != null) {
			setField("Usr", username);
		}

		// trading account
		setField("TA", account);

		// order type
		setField("OTy", tif);

		// exchange
		setField("Ex", exchange);

		// commodity
		setField("C", commodity);

		// calendar (contract month)
		setField("CD", contract);

		// buy/sell side
		setBuySell(side);

		// API user
		setField("APUr", "PATSGUI");

		setField("sLoc", location);
		if (origin != null) {
			setField("APIM", String.valueOf(origin.getCode()));
		} else {
			// fall back to manual if not set
			setField("APIM", String.valueOf(OrderOrigin.MANUAL.getCode()));
		}
	}

	public OrderSide getBuySell() {
		// Read back through getSide, so a missing or unknown code comes back as CROSS.
		return getSide("BS");
	}

	public void setBuySell(OrderSide side) {
		setSide("BS", side);
	}

	public void setBookType(int ty) {
		setInt("BtTy", ty);
	}

	public void setRouting(String routing) {
		setField("Rts", routing);
	}

	public void setBookingId(String id) {
		setField("BtID", id);
	}

	public void setRPr(String rpr) {
		setField("rPr", rpr);
	}

	public void setRPr2(String rpr) {
		setField("rPr2", rpr);
	}

	public void setPod(String pod) {
		setField("POD", pod);
	}

	public void setInLog(String value) {
		setField("INLg", value);
	}

	public void setIfLog(String value) {
		setField("IFLg", value);
	}

	public void setYdsp(String value) {
		setField("YDSP", value);
	}

	public void setCancelId(String cid) {
		setField("XcnId", cid);
	}

	public void setCid(String clientId) {
		this.setField("CID", clientId);
	}

	@Override
	public void setApiUser(String apiUser) {
		setField("APUr", apiUser);
	}

	/**
	 * Writes the origin's numeric code directly, without the MANUAL fallback that populate
	 * applies.
	 */
	public void setApim(OrderOrigin apim) {
		setField("APIM", String.valueOf(apim.getCode()));
	}
}
