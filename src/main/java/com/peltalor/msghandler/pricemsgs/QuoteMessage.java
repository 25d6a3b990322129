/*
 * Holds one quote feed message in fixed-width fields: the contract identity, price type, side,
 * price text, volume and timestamp. parse reads each field at its constant offset, write stores
 * them again and returns MESSAGE_SIZE, and init resets them. The key joins exchange, commodity and
 * contract, as in the depth message.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 * Indicative price message (id 810): one quote of a contract, given by its price type (26
 * indicative RFQ, 27 tradable RFQ, 28 indicative price, 40 and up quoted prices), its side, a price
 * and a volume.
 */
public class QuoteMessage extends PriceMessage {

	/**
	 * Offsets build up field by field after the 4-byte message id: exchange at 4, commodity at 14,
	 * contract at 24, price type at 74, side at 77 and price at 79.
	 */
	static final int EXCHANGE_POS = 4;
	static final int EXCHANGE_SIZE = 10;

	static final int COMMODITY_POS = EXCHANGE_POS + EXCHANGE_SIZE;
	static final int COMMODITY_SIZE = 10;

	static final int CONTRACT_POS = COMMODITY_POS + COMMODITY_SIZE;
	static final int CONTRACT_SIZE = 50;

	static final int PRICE_TYPE_POS = CONTRACT_POS + CONTRACT_SIZE;
	static final int PRICE_TYPE_SIZE = 3;

	static final int PRICE_SIDE_POS = PRICE_TYPE_POS + PRICE_TYPE_SIZE;
	static final int PRICE_SIDE_SIZE = 2;

	static final int PRICE_POS = PRICE_SIDE_POS + PRICE_SIDE_SIZE;
	static final int PRICE_SIZE = PRICE_FMT_SIZE;

	/**
	 * Volume starts at 79 + PRICE_FMT_SIZE, the timestamp starts 10 bytes later, and MESSAGE_SIZE
	 * ends after the timestamp.
	 */
	static final int VOLUME_POS = PRICE_POS + PRICE_SIZE;
	static final int VOLUME_SIZE = 10;

	static final int TIMESTAMP_POS = VOLUME_POS + VOLUME_SIZE;
	static final int TIMESTAMP_SIZE = SHORT_DATE_SIZE;

	static final int MESSAGE_SIZE = TIMESTAMP_POS + TIMESTAMP_SIZE;

	private String exchange;
	private String commodity;
	private String contract;
	private int priceType;
	private int priceSide;
	private String price;
	private int volume;
	private Date timestamp;

	public QuoteMessage() {
		super(INDICATIVE_PRICE_ID);
	}

	@Override
	public void parse(byte[] buffer) throws MessageException {
		messageId = readInt(buffer, 0, 4);
		exchange = readString(buffer, EXCHANGE_POS, EXCHANGE_SIZE);
		commodity = readString(buffer, COMMODITY_POS, COMMODITY_SIZE);
		contract = readString(buffer, CONTRACT_POS, CONTRACT_SIZE);
		// Price type and side are read as numbers from a 3-byte and a 2-byte field; the class
		// keeps them as they were read, without checking them.
		priceType = readInt(buffer, PRICE_TYPE_POS, PRICE_TYPE_SIZE);
		priceSide = readInt(buffer, PRICE_SIDE_POS, PRICE_SIDE_SIZE);
		price = readString(buffer, PRICE_POS, PRICE_SIZE);
		volume = readInt(buffer, VOLUME_POS, VOLUME_SIZE);
		timestamp = readDate(buffer, TIMESTAMP_POS, TIMESTAMP_SIZE);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		// fields are written two bytes further on than they are parsed from
		writeInt(buffer, 2, 4, messageId);
		writeString(buffer, EXCHANGE_POS + 2, EXCHANGE_SIZE, exchange);
		writeString(buffer, COMMODITY_POS + 2, COMMODITY_SIZE, commodity);
		writeString(buffer, CONTRACT_POS + 2, CONTRACT_SIZE, contract);
		// Each field keeps the width it has in parse and is shifted by the same two bytes.
		writeInt(buffer, PRICE_TYPE_POS + 2, PRICE_TYPE_SIZE, priceType);
		writeInt(buffer, PRICE_SIDE_POS + 2, PRICE_SIDE_SIZE, priceSide);
		writeString(buffer, PRICE_POS + 2, PRICE_SIZE, price);
		writeInt(buffer, VOLUME_POS + 2, VOLUME_SIZE, volume);
		writeDate(buffer, TIMESTAMP_POS + 2, TIMESTAMP_SIZE, timestamp);
		return MESSAGE_SIZE;
	}

	@Override
	public boolean matchesFilter(DisplayState filter) {
		// Returns true when the filter reports exchange, commodity or contract as changed, or
		// holds a failure for the id text "810"; the first true check stops the rest.
		return filter.isValueChanged("Exchange", getExchange()) ||
			filter.isValueChanged("Commodity", getCommodity()) ||
			filter.isValueChanged("Contract", getContract()) ||
			filter.hasFailure("810");
	}

	@Override
	public void init() {
		// Numbers go back to 0, and the texts and the timestamp go back to null, so nothing from
		// an earlier message is left over.
		exchange = null;
		commodity = null;
		contract = null;
		priceType = 0;
		priceSide = 0;
		price = null;
		volume = 0;
		timestamp = null;
	}

	@Override
	@DingoAnnotation(hidden = true)
	public String getKey() {
		// Unset parts show as "null" in the key.
		return exchange + "/" + commodity + "/" + contract;
	}

	public String getExchange() {
		return exchange;
	}

	public String getCommodity() {
		return commodity;
	}

	public String getContract() {
		return contract;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPriceSide() {
		return priceSide;
	}

	public String getPrice() {
		return price;
	}

	public int getVolume() {
		return volume;
	}

	public Date getTimestamp() {
		return timestamp;
	}
}
