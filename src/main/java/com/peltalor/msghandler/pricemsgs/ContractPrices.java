/*
 * Models one fixed-layout composite price message. parse reads a 4-byte message id, three
 * fixed-width text fields, 20 price text fields and two dates from offsets built by chaining the
 * position constants. write lays out the same fields two bytes further on and returns
 * MESSAGE_SIZE. init clears every field so one instance can be reused between messages. getKey
 * joins exchange, commodity and contract with slashes. matchesFilter is true when the filter's
 * isValueChanged holds for any of those three values, or hasFailure holds for "84".
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 * Composite price message (id 84): the prices of one contract in 20 numbered text fields.
 * Field 0 bid, 1 ask, 2 last trade, 3 open, 4 high, 5 low, 6 previous settlement, 8 reference,
 * 10 bid volume, 11 ask volume, 12 last volume, 13 last trade volume, 14/15 and 16/17 further
 * price/volume pairs, 18 a volume and 19 the market status code.
 */
public class ContractPrices extends PriceMessage {

	public static final int PRICE_COUNT = 20;

	static final int EXCHANGE_POS = 4;
	static final int EXCHANGE_SIZE = 10;

	/**
	 * Each position is the previous position plus its size, so exchange covers bytes 4 to 13 and
	 * commodity covers bytes 14 to 23.
	 */
	static final int COMMODITY_POS = EXCHANGE_POS + EXCHANGE_SIZE;
	static final int COMMODITY_SIZE = 10;

	static final int CONTRACT_POS = COMMODITY_POS + COMMODITY_SIZE;
	static final int CONTRACT_SIZE = 50;

	/**
	 * Prices start at 4 + 10 + 10 + 50 = 74, and price field i starts at 74 + i * PRICE_SIZE.
	 */
	static final int PRICES_POS = CONTRACT_POS + CONTRACT_SIZE;
	static final int PRICE_SIZE = PRICE_FMT_SIZE;

	/**
	 * The timestamp follows all 20 price fields, so changing PRICE_COUNT or PRICE_SIZE moves both
	 * dates and MESSAGE_SIZE.
	 */
	static final int TIMESTAMP_POS = PRICES_POS + PRICE_COUNT * PRICE_SIZE;
	static final int TIMESTAMP_SIZE = SHORT_DATE_SIZE;

	static final int LAST_TRADED_POS = TIMESTAMP_POS + TIMESTAMP_SIZE;
	static final int LAST_TRADED_SIZE = SHORT_DATE_SIZE;

	/**
	 * This is the end of the last-traded date as parse reads it, and write returns this value.
	 */
	static final int MESSAGE_SIZE = LAST_TRADED_POS + LAST_TRADED_SIZE;

	private String exchange;
	private String commodity;
	private String contract;
	private String[] priceValues = new String[PRICE_COUNT];
	private Date timestamp;
	private Date lastTradedTimestamp;

	public ContractPrices() {
		super(CLIENT_COMPOSITE_ID);
	}

	@Override
	public void parse(byte[] buffer) throws MessageException {
		// The id fills bytes 0 to 3, which is why the exchange field starts at position 4.
		messageId = readInt(buffer, 0, 4);
		exchange = readString(buffer, EXCHANGE_POS, EXCHANGE_SIZE);
		commodity = readString(buffer, COMMODITY_POS, COMMODITY_SIZE);
		contract = readString(buffer, CONTRACT_POS, CONTRACT_SIZE);
		for (int i = 0; i < PRICE_COUNT; i++) {
			// Each price is kept as text exactly as read, with no numeric conversion.
			priceValues[i] = readString(buffer, PRICES_POS + i * PRICE_SIZE, PRICE_SIZE);
		}
		timestamp = readDate(buffer, TIMESTAMP_POS, TIMESTAMP_SIZE);
		lastTradedTimestamp = readDateOrNow(buffer, LAST_TRADED_POS, LAST_TRADED_SIZE, false);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		// fields are written two bytes further on than they are parsed from
		writeInt(buffer, 2, 4, messageId);
		writeString(buffer, EXCHANGE_POS + 2, EXCHANGE_SIZE, exchange);
		writeString(buffer, COMMODITY_POS + 2, COMMODITY_SIZE, commodity);
		writeString(buffer, CONTRACT_POS + 2, CONTRACT_SIZE, contract);
		for (int i = 0; i < PRICE_COUNT; i++) {
			writeString(buffer, PRICES_POS + 2 + i * PRICE_SIZE, PRICE_SIZE, priceValues[i]);
		}
		writeDate(buffer, TIMESTAMP_POS + 2, TIMESTAMP_SIZE, timestamp);
		// A missing last-traded date is written through writeString with null rather than through
		// writeDate.
		if (lastTradedTimestamp != null) {
			writeDate(buffer, LAST_TRADED_POS + 2, LAST_TRADED_SIZE, lastTradedTimestamp);
		} else {
			writeString(buffer, LAST_TRADED_POS + 2, LAST_TRADED_SIZE, null);
		}
		return MESSAGE_SIZE;
	}

	@Override
	public boolean matchesFilter(DisplayState filter) {
		return filter.isValueChanged("Exchange", getExchange()) ||
			filter.isValueChanged("Commodity", getCommodity()) ||
			filter.isValueChanged("Contract", getContract()) ||
			filter.hasFailure("84");
	}

	@Override
	public void init() {
		exchange = null;
		commodity = null;
		contract = null;
		// A new array drops every price field, so no value from an earlier parse or setter is
		// carried into the next message.
		priceValues = new String[PRICE_COUNT];
		timestamp = null;
		lastTradedTimestamp = null;
	}

	@Override
	@DingoAnnotation(hidden = true)
	public String getKey() {
		// Java string concatenation turns a null part into the text "null", so an unset commodity
		// gives a key such as "X/null/Y".
		return exchange + "/" + commodity + "/" + contract;
	}

	/**
	 * @return the text of price field <code>position</code> (0 to 19), null when not set
	 */
	public String getPriceValue(int position) {
		// A position outside 0 to 19 throws ArrayIndexOutOfBoundsException.
		return priceValues[position];
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Date getLastTradedTimestamp() {
		return lastTradedTimestamp;
	}

	/**
	 * No setters exist for fields 7 to 9, so those fields change only through parse or init.
	 */
	public void setPriceValue0(String value) { priceValues[0] = value; }
	public void setPriceValue1(String value) { priceValues[1] = value; }
	public void setPriceValue2(String value) { priceValues[2] = value; }
	public void setPriceValue3(String value) { priceValues[3] = value; }
	public void setPriceValue4(String value) { priceValues[4] = value; }
	public void setPriceValue5(String value) { priceValues[5] = value; }
	public void setPriceValue6(String value) { priceValues[6] = value; }
	public void setPriceValue10(String value) { priceValues[10] = value; }
	public void setPriceValue11(String value) { priceValues[11] = value; }
	public void setPriceValue12(String value) { priceValues[12] = value; }
	public void setPriceValue13(String value) { priceValues[13] = value; }
	public void setPriceValue14(String value) { priceValues[14] = value; }
	public void setPriceValue15(String value) { priceValues[15] = value; }
	public void setPriceValue16(String value) { priceValues[16] = value; }
	public void setPriceValue17(String value) { priceValues[17] = value; }
	public void setPriceValue18(String value) { priceValues[18] = value; }
	public void setPriceValue19(String value) { priceValues[19] = value; }
}
