/*
 * Carries a client's price subscription for one contract, named by exchange, commodity and
 * contract date in "Ex", "C" and "CD". The "Sub" flag tells a subscribe from an unsubscribe.
 */
package com.peltalor.stas;

/**
 * PSUB: a client subscribes to (or unsubscribes from) the prices of one contract.
 */
public class SubscriptionMessage extends AbstractStasObject {

	public static final MessageType<SubscriptionMessage> MESSAGE_HANDLER = new ClassMessageHandler2<SubscriptionMessage>(
			SubscriptionMessage.class, null, StasMessage.MSG_API_PRICESUBSCRIPTION);

	/**
	 * Every subscription object starts with the PSUB message id, whether it is built here to send
	 * or created by the handler for a received message.
	 */
	public SubscriptionMessage() {
		super(StasMessage.MSG_API_PRICESUBSCRIPTION);
	}

	public String getExchange() {
		return getField("Ex");
	}

	public void setExchange(String exchange) {
		setField("Ex", exchange);
	}

	public String getCode() {
		return getField("C");
	}

	public void setCode(String commodity) {
		setField("C", commodity);
	}

	public String getCodeDesc() {
		return getField("CD");
	}

	public void setCodeDesc(String contractDate) {
		setField("CD", contractDate);
	}

	public boolean isSubscribed() {
		return isYes("Sub");
	}

	public void setSubscribed(boolean subscribed) {
		setBoolean("Sub", subscribed);
	}
}
