/*
 * Parses and writes the exchange text message. The fields handled by ExchangeMessage come first,
 * then a fixed 255-byte text field right after them, so a written message takes TEXT_MESSAGE_SIZE
 * bytes.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

/**
 * Exchange text message (id 345): a text the price server sends about the session of one
 * exchange.
 */
public class TextMessage extends ExchangeMessage {

	/**
	 * The text starts where the exchange field ends.
	 */
	static final int TEXT_POS = EXCHANGE_POS + EXCHANGE_SIZE;
	static final int TEXT_SIZE = 255;

	static final int TEXT_MESSAGE_SIZE = TEXT_POS + TEXT_SIZE;

	private String text;

	public TextMessage() {
		super(EXCHANGE_MESSAGE);
	}

	@Override
	public void parse(byte[] buffer) throws MessageException {
		super.parse(buffer);
		text = readString(buffer, TEXT_POS, TEXT_SIZE);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		super.write(buffer);
		writeString(buffer, TEXT_POS + 2, TEXT_SIZE, text);
		return TEXT_MESSAGE_SIZE;
	}

	/**
	 * Shown when the filter marks this message's exchange as changed, or when it reports a failure
	 * for id 345.
	 */
	@Override
	public boolean matchesFilter(DisplayState filter) {
		return filter.isValueChanged("Exchange", getExchange()) ||
			filter.hasFailure("345");
	}

	@Override
	public void init() {
		super.init();
		text = null;
	}

	public String getText() {
		return text;
	}
}
