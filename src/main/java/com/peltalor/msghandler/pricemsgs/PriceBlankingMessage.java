/*
 * Carries a fixed-width notice that a contract has no prices. parse reads the id, exchange,
 * commodity, contract and a 14-character timestamp from offset 0, and write lays the same fields
 * out after the two-byte prefix. The exchange/commodity/contract triple serves as both the hash
 * key and the input to the display filter.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 * The Price Blanking message tells a client
 * that there should be no prices for a contract.
 */
public class PriceBlankingMessage extends PriceMessage {
  private String exchange;
  private String commodity;
  private String contract;
  private Date timestamp;

  /**
   * Sum of the field widths, 4+10+10+50+14 = 88; write returns it without the prefix.
   */
  private static final int MESSAGE_SIZE = 88;
  // Layout: id(4) exchange(10) commodity(10) contract date(50) timestamp(14)

  private static final int EXCHANGE_POS = 4;
  private static final int EXCHANGE_SIZE = 10;
  /**
   * CONTRACT_POS and CONTRACT_SIZE place the commodity field, bytes 14 to 23 of the body.
   */
  private static final int CONTRACT_POS = EXCHANGE_POS + EXCHANGE_SIZE;
  private static final int CONTRACT_SIZE = 10;
  private static final int CONTRACT_DATE_POS = CONTRACT_POS + CONTRACT_SIZE;
  private static final int CONTRACT_DATE_SIZE = 50;
  private static final int TIMESTAMP_POS = CONTRACT_DATE_POS + CONTRACT_DATE_SIZE;
  private static final int TIMESTAMP_SIZE = 14;

  public PriceBlankingMessage() {
    super(PriceMessage.PRICE_BLANKING_ID);
  }

  @Override
  public int write(byte[] buffer) throws MessageException {
    // Each position gets LENGTH_OF_MESSAGE_PREFIX added, so the id lands at 2..5 and the timestamp
    // ends at byte 89; the buffer needs 90 bytes.
    writeInt(buffer, LENGTH_OF_MESSAGE_PREFIX, IDENTIFIER_SIZE, messageId);
    writeString(buffer, EXCHANGE_POS + LENGTH_OF_MESSAGE_PREFIX, EXCHANGE_SIZE, exchange);
    writeString(buffer, CONTRACT_POS + LENGTH_OF_MESSAGE_PREFIX, CONTRACT_SIZE, commodity);
    writeString(buffer, CONTRACT_DATE_POS + LENGTH_OF_MESSAGE_PREFIX, CONTRACT_DATE_SIZE, contract);
    // A null timestamp, as after init, is written as the current time.
    writeDate(buffer, TIMESTAMP_POS + LENGTH_OF_MESSAGE_PREFIX, TIMESTAMP_SIZE, timestamp);
    return MESSAGE_SIZE;
  }

  @Override
  public boolean matchesFilter(DisplayState state) {
    return state.isValueChanged("Exchange", getExchange()) ||
            state.isValueChanged("Commodity", getCommodity()) ||
            state.isValueChanged("Contract", getContract()) ||
            state.hasFailure(String.valueOf(PriceMessage.PRICE_BLANKING_ID));
  }

  @Override
  public void init() {
    exchange = null;
    commodity = null;
    contract = null;
    timestamp = null;
  }

  @Override
  public void parse(byte[] buffer) throws MessageException {
    int offset = 0;
    // parse expects the body without the prefix, starting at the id; a buffer shorter than 88
    // bytes makes the String constructor in the read helpers throw IndexOutOfBoundsException.
    this.messageId = readInt(buffer, offset, IDENTIFIER_SIZE);
    offset += IDENTIFIER_SIZE;

    this.exchange = readString(buffer, offset, EXCHANGE_SIZE).trim();
    offset += EXCHANGE_SIZE;

    this.commodity = readString(buffer, offset, CONTRACT_SIZE).trim();
    offset += CONTRACT_SIZE;

    this.contract = readString(buffer, offset, CONTRACT_DATE_SIZE).trim();
    offset += CONTRACT_DATE_SIZE;

    // With width 14 this uses the CCYYMMDD HHMMSS layout, and an unreadable stamp becomes the
    // current time.
    this.timestamp = readDate(buffer, offset, TIMESTAMP_SIZE);
    offset += TIMESTAMP_SIZE;
  }

  @Override
  @DingoAnnotation(hidden = true)
  public String getKey() {
    // The text "null" appears for any part not yet parsed.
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

}
