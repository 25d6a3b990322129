/*
 * Holds one currency's exchange rate. All three handlers build this class keyed by the "Cur"
 * field, one each for the add, update and delete message ids. Every object is constructed with the
 * add message id.
 */
package com.peltalor.stas;

import com.peltalor.util.Guid;

/**
 * 3661 (3662 update, 3663 delete): the exchange rate of a currency, keyed by the currency name.
 */
public class StasCurrency extends AbstractStasObject {

	public static final MessageType<StasCurrency> MESSAGE_HANDLER = new ClassMessageHandler2<StasCurrency>(StasCurrency.class,
			"Cur", StasMessage.MSG_STAS_EXCHANGE_RATE);
	public static final MessageType<StasCurrency> MESSAGE_HANDLER_UPD = new ClassMessageHandler2<StasCurrency>(StasCurrency.class,
			"Cur", StasMessage.MSG_STAS_EXCHANGE_RATE_UPD);
	public static final MessageType<StasCurrency> MESSAGE_HANDLER_DEL = new ClassMessageHandler2<StasCurrency>(StasCurrency.class,
			"Cur", StasMessage.MSG_STAS_EXCHANGE_RATE_DEL);

	public StasCurrency() {
		super(StasMessage.MSG_STAS_EXCHANGE_RATE);
	}

	public void setCurrency(String currency) {
		setField("Cur", currency);
	}

	public void setRate(double rate) {
		setDouble("Rt", rate);
	}

	/**
	 * When "Rt" is absent the rate reads as 1.0, not 0.
	 */
	public double getRate() {
		return getDouble("Rt", 1.0);
	}

	public Guid getGUID() {
		return getNamedValue("GUID");
	}
}
