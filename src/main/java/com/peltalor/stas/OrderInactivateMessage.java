/*
 * Reuses the Order Entry fields under type 3309, adding the InAc flag, which setInactive writes as
 * Y or N.
 */
package com.peltalor.stas;

import org.apache.log4j.Logger;

/**
 * 3309 Inactivate Order request and response (ack/rej).
 */
public class OrderInactivateMessage extends OrderEntryMessage {
	private static final Logger logger = Logger.getLogger(OrderInactivateMessage.class);
	public static final MessageType<OrderInactivateMessage> MESSAGE_HANDLER =
			new OrderMessageHandler<OrderInactivateMessage>("3309", OrderInactivateMessage.class);

	public OrderInactivateMessage() {
		super("3309");
	}

	public void setInactive(boolean inact) {
		setBoolean("InAc", inact);
	}

}
