package com.peltalor.stas;

import com.peltalor.util.Guid;

/**
 * 3664 (3665 update, 3666 delete): an exchange of the reference data, keyed by its name.
 */
public class StasExchange extends AbstractStasObject {

	/**
	 * All three handlers use "Ex" as the key, so insert, update and delete of one exchange share a
	 * key.
	 */
	public static final MessageType<StasExchange> MESSAGE_HANDLER = new ClassMessageHandler2<StasExchange>(StasExchange.class,
			"Ex", StasMessage.MSG_STAS_EXCHANGE);
	public static final MessageType<StasExchange> MESSAGE_HANDLER_UPD = new ClassMessageHandler2<StasExchange>(StasExchange.class,
			"Ex", StasMessage.MSG_STAS_EXCHANGE_UPD);
	public static final MessageType<StasExchange> MESSAGE_HANDLER_DEL = new ClassMessageHandler2<StasExchange>(StasExchange.class,
			"Ex", StasMessage.MSG_STAS_EXCHANGE_DEL);

	public StasExchange() {
		super(StasMessage.MSG_STAS_EXCHANGE);
	}

	public String getExchange() {
		return getField("Ex");
	}

	public void setExchange(String exchange) {
		setField("Ex", exchange);
	}

	public String getEiso() {
		return getField("EISO");
	}

	public void setEiso(String isoCode) {
		setField("EISO", isoCode);
	}

	/**
	 * @return the code of the exchange's ticket behaviour (E CME, F FX, L LME, T TGE, X TDEX+, Y CTP ...)
	 */
	public String getTicketType() {
		return getField("TkT");
	}

	public void setTicketType(String ticketType) {
		setField("TkT", ticketType);
	}

	/**
	 * @return the minimum decimals of average prices
	 */
	public int getDcs() {
		// A missing Dcs field reads as 0.
		return getInt("Dcs", 0);
	}

	public Guid getGUID() {
		return getNamedValue("GUID");
	}

	public boolean isRfg() {
		return isYes("RT");
	}

	public boolean isQe() {
		return isYes("Hid");
	}

	public boolean isRfqa() {
		return isYes("Dly");
	}

	public boolean isRfqt() {
		return isYes("Cls");
	}

	/**
	 * @return the exchange's status code, a blank when none is given
	 */
	public char getStatus() {
		// Only the first character counts. For example, "AB" gives 'A', and null or "" gives ' '.
		String status = getField("Sts");
		return (status == null || status.isEmpty()) ? ' ' : status.charAt(0);
	}
}
