/*
 * Holds one market depth feed message in fixed-width fields and moves it between a byte buffer and
 * those fields. parse reads the message id, the exchange, commodity and contract texts, ten bid
 * levels, ten ask levels and a timestamp, at offsets built up by the constants. write puts the
 * same fields back and returns MESSAGE_SIZE, and init resets them. The key joins exchange,
 * commodity and contract.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 * Market depth message (id 56): ten bid and ten ask levels of one contract, each a price text and
 * a volume. (Not com.peltalor.api.MarketDepth, which is a price quote, not a feed message.)
 */
public class MarketDepth extends PriceMessage {

	public static final int DEPTH = 10;

	/**
	 * Each field starts where the one before ends, after the 4-byte message id: exchange at 4,
	 * commodity at 14, contract at 24 and the levels at 74.
	 */
	static final int EXCHANGE_POS = 4;
	static final int EXCHANGE_SIZE = 10;

	static final int COMMODITY_POS = EXCHANGE_POS + EXCHANGE_SIZE;
	static final int COMMODITY_SIZE = 10;

	static final int CONTRACT_POS = COMMODITY_POS + COMMODITY_SIZE;
	static final int CONTRACT_SIZE = 50;

	static final int PRICE_SIZE = PRICE_FMT_SIZE;
	static final int VOLUME_SIZE = 10;
	static final int LEVEL_SIZE = PRICE_SIZE + VOLUME_SIZE;

	/** the bid levels, then the ask levels, each a price and a volume */
	static final int LEVELS_POS = CONTRACT_POS + CONTRACT_SIZE;

	/**
	 * Twenty levels of LEVEL_SIZE come first, so the timestamp starts at 74 + 20 * (PRICE_FMT_SIZE
	 * + 10), which is 274 + 20 * PRICE_FMT_SIZE.
	 */
	static final int TIMESTAMP_POS = LEVELS_POS + 2 * DEPTH * LEVEL_SIZE;
	static final int TIMESTAMP_SIZE = SHORT_DATE_SIZE;

	static final int MESSAGE_SIZE = TIMESTAMP_POS + TIMESTAMP_SIZE;

	private String exchange;
	private String commodity;
	private String contract;
	private String[] bidPrices = new String[DEPTH];
	private int[] bidVolumes = new int[DEPTH];
	private String[] askPrices = new String[DEPTH];
	private int[] askVolumes = new int[DEPTH];
	private Date timestamp;

	public MarketDepth() {
		super(CLIENT_DEPTH_ID);
	}

	@Override
	public void parse(byte[] buffer) throws MessageException {
		messageId = readInt(buffer, 0, 4);
		exchange = readString(buffer, EXCHANGE_POS, EXCHANGE_SIZE);
		commodity = readString(buffer, COMMODITY_POS, COMMODITY_SIZE);
		contract = readString(buffer, CONTRACT_POS, CONTRACT_SIZE);
		// One running offset walks all twenty levels. Bid level i starts at 74 + i * LEVEL_SIZE,
		// and the ask loop goes on from where the bid loop stopped, so ask level i starts at 74 +
		// (10 + i) * LEVEL_SIZE.
		int pos = LEVELS_POS;
		for (int i = 0; i < DEPTH; i++) {
			bidPrices[i] = readString(buffer, pos, PRICE_SIZE);
			bidVolumes[i] = readInt(buffer, pos + PRICE_SIZE, VOLUME_SIZE);
			pos += LEVEL_SIZE;
		}
		for (int i = 0; i < DEPTH; i++) {
			askPrices[i] = readString(buffer, pos, PRICE_SIZE);
			askVolumes[i] = readInt(buffer, pos + PRICE_SIZE, VOLUME_SIZE);
			pos += LEVEL_SIZE;
		}
		timestamp = readDate(buffer, TIMESTAMP_POS, TIMESTAMP_SIZE);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		// fields are written two bytes further on than they are parsed from
		writeInt(buffer, 2, 4, messageId);
		writeString(buffer, EXCHANGE_POS + 2, EXCHANGE_SIZE, exchange);
		writeString(buffer, COMMODITY_POS + 2, COMMODITY_SIZE, commodity);
		writeString(buffer, CONTRACT_POS + 2, CONTRACT_SIZE, contract);
		// This is the same walk over the levels as in parse, moved by the same two bytes.
		int pos = LEVELS_POS + 2;
		for (int i = 0; i < DEPTH; i++) {
			writeString(buffer, pos, PRICE_SIZE, bidPrices[i]);
			writeInt(buffer, pos + PRICE_SIZE, VOLUME_SIZE, bidVolumes[i]);
			pos += LEVEL_SIZE;
		}
		for (int i = 0; i < DEPTH; i++) {
			writeString(buffer, pos, PRICE_SIZE, askPrices[i]);
			writeInt(buffer, pos + PRICE_SIZE, VOLUME_SIZE, askVolumes[i]);
			pos += LEVEL_SIZE;
		}
		writeDate(buffer, TIMESTAMP_POS + 2, TIMESTAMP_SIZE, timestamp);
		return MESSAGE_SIZE;
	}

	@Override
	public boolean matchesFilter(DisplayState filter) {
		// The checks run in order and the first true one ends the test; the failure check uses the
		// message id as text.
		return filter.isValueChanged("Exchange", getExchange()) ||
			filter.isValueChanged("Commodity", getCommodity()) ||
			filter.isValueChanged("Contract", getContract()) ||
			filter.hasFailure("56");
	}

	@Override
	public void init() {
		exchange = null;
		commodity = null;
		contract = null;
		// Fresh arrays of DEPTH entries are made, so no level of an earlier message is left
		// behind.
		bidPrices = new String[DEPTH];
		bidVolumes = new int[DEPTH];
		askPrices = new String[DEPTH];
		askVolumes = new int[DEPTH];
		timestamp = null;
	}

	@Override
	@DingoAnnotation(hidden = true)
	public String getKey() {
		// Unset parts show as "null" in the key, because string concatenation writes null that
		// way.
		return exchange + "/" + commodity + "/" + contract;
	}

	/**
	 * level runs from 0 to DEPTH - 1, with 0 being the first level in the message; any other value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getBidPrice(int level) {
		return bidPrices[level];
	}

	public int getBidVolume(int level) {
		return bidVolumes[level];
	}

	public String getAskPrice(int level) {
		return askPrices[level];
	}

	public int getAskVolume(int level) {
		return askVolumes[level];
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

	public Date getTimestamp() {
		return timestamp;
	}
}
