/*
 * Base for the price protocol messages: it holds the message id, session header and message
 * length, and gives subclasses helpers for fixed-width text fields read and written through the
 * platform default charset. Subclasses implement parse to fill their fields from a buffer and
 * write to lay them out after a LENGTH_OF_MESSAGE_PREFIX gap, returning the body length. They also
 * implement matchesFilter to test against a DisplayState and init to reset for reuse. Reads trim
 * padding and turn bad numbers into 0 and bad dates into the current time, while writes left-align
 * text and pad it with spaces.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;
import com.peltalor.util.dingo.MessageHeader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public abstract class PriceMessage {
  // bytes reserved at the start of a written buffer before the message body
  protected static final int LENGTH_OF_MESSAGE_PREFIX = 2;

  public static final int CLIENT_SYNCH_ID = 201;
  public static final int CLIENT_HANDSHAKE_ID = 66;
  public static final int CLIENT_HANDSHAKE_RPY_ID = 67;

  public static final int SERVER_SYNCH_ID = 555;
  public static final int SERVER_HANDSHAKE_ID = 556;
  public static final int SERVER_HANDSHAKE_RPY_ID = 557;

  public static final int CLIENT_SUBSCRIBE_ID = 202;
  public static final int CLIENT_UNSUBSCRIBE_ID = 203;

  public static final int CLIENT_BROADCAST_SUBSCRIBE_ID = 206;
  public static final int CLIENT_BROADCAST_UNSUBSCRIBE_ID = 207;

  public static final int CLIENT_GLOBAL_SUBSCRIBE_ID = 210;
  public static final int CLIENT_GLOBAL_UNSUBSCRIBE_ID = 211;

  public static final int CLIENT_COMPOSITE_ID = 84;

  public static final int CLIENT_DEPTH_ID = 56;
  public static final int AT_BEST_PRICE_ID = 57;

  public static final int CLIENT_SETTLEMENT_ID = 85;

  public static final int CLIENT_PRICE_TYPE = 86;

  /**
   * The message classes pass ids 806, 812 and 340 to the constructor, and their matchesFilter
   * calls state.hasFailure with the id as a decimal string, e.g. "806".
   */
  public static final int GENERIC_PRICE_ID = 800;
  public static final int PRICE_ARRAY_ID  = 805;
  public static final int PRICE_BLANKING_ID  = 806;
  public static final int INDICATIVE_PRICE_ID = 810;
  public static final int ORDER_DEPTH_SNAPSHOT_ID = 812;
  public static final int ORDER_DEPTH_DELTA_ID = 813;

  public static final int SPACE_BYTE = 32;

  /**
   * Widths that readDateOrNow and writeDate tell apart: 23 or more selects the dashed long form,
   * 17 adds milliseconds on read, and 14 is the compact form.
   */
  public static final int LONG_DATE_SIZE = 23;
  public static final int MEDIUM_DATE_SIZE = 17;
  public static final int SHORT_DATE_SIZE = 14;

  public static final int PRICE_FMT_SIZE = 11;

  public static final int IDENTIFIER_SIZE = 4;

  public static final int UNIQUEIDENT_SIZE = 70;

  protected int messageId;

  public static final int VARIABLE_DEPTH_ID = 65;

  public static final int STATUS_ID = 340;

  public static final int EXCHANGE_MESSAGE = 345;

  // price entry types.
  public static final int PRICE_TYPE_BID = 0;
  public static final int PRICE_TYPE_ASK = 1;
  public static final int PRICE_TYPE_LAST = 2;
  public static final int PRICE_TYPE_DAILY_HI = 3;
  public static final int PRICE_TYPE_DAILY_LO = 4;
  public static final int PRICE_TYPE_OPEN = 5;
  public static final int PRICE_TYPE_CLOSE = 6;
  public static final int PRICE_TYPE_IND_VOL = 7;
  /**
   * Shares code 7 with PRICE_TYPE_IND_VOL, so the two cannot both be case labels in one switch,
   * and a value of 7 cannot tell them apart.
   */
  public static final int PRICE_TYPE_PATS_SETTLEMENT_PRICE = PRICE_TYPE_IND_VOL; // 7
  public static final int PRICE_TYPE_REFERENCE_PRICE = 8;
  public static final int PRICE_TYPE_NARIYUKI = 9;
  public static final int PRICE_TYPE_BID_QTY = 10;
  public static final int PRICE_TYPE_ASK_QTY = 11;
  public static final int PRICE_TYPE_TOTAL_TRADE_QTY = 12;
  public static final int PRICE_TYPE_LAST_QTY = 13;
  public static final int PRICE_TYPE_IMPLIED_BID = 14;
  public static final int PRICE_TYPE_IMPLIED_BID_QTY = 15;
  public static final int PRICE_TYPE_IMPLIED_ASK = 16;
  public static final int PRICE_TYPE_IMPLIED_ASK_QTY = 17;
  public static final int PRICE_TYPE_RFQ_VOLUME = 18;
  public static final int PRICE_TYPE_MARKET_STATUS = 19;

  public static final int PRICE_TYPE_LIMIT_UPPER = 21;
  public static final int PRICE_TYPE_LIMIT_LOWER = 22;
  public static final int PRICE_TYPE_TICK_DISTANCE = 23;

  // The yesterdays settlement price.
  public static final int PRICE_TYPE_YESTERDAYS_SETTLEMENT = 24;
  // The todays settlement price.
  public static final int PRICE_TYPE_TODAYS_SETTLEMENT = 25;

  public static final int PRICE_TYPE_INT_MINUTE_MARKET = 31;
  public static final int PRICE_TYPE_FINAL_MINUTE_MARKET = 32;

  public static final int PRICE_TYPE_EFP_TRADE_VOLUME = 33;
  public static final int PRICE_TYPE_EFS_TRADE_VOLUME = 34;
  public static final int PRICE_TYPE_BLOCK_TRADE_VOLUME = 35;

  public static final int PRICE_TYPE_EFP_CUMULATIVE_VOLUME = 36;
  public static final int PRICE_TYPE_EFS_CUMULATIVE_VOLUME = 37;
  public static final int PRICE_TYPE_BLOCK_CUMULATIVE_VOLUME = 38;

  public static final int PRICE_TYPE_ABOVE = 40;
  public static final int PRICE_TYPE_BELOW = 41;

  public static final int PRICE_TYPE_NARIYUKI_VOLUME = 42;

  public static final int PRICE_TYPE_OPEN_INTEREST = 43;
  public static final int PRICE_TYPE_SESSION_WEIGHTED_AVG_PRICE = 44;
  public static final int PRICE_TYPE_PREV_SESSION_WEIGHTED_AVG_PRICE = 45;
  public static final int PRICE_TYPE_DAILY_WEIGHTED_AVG_PRICE = 46;
  public static final int PRICE_TYPE_PREV_DAY_WEIGHTED_AVG_PRICE = 47;
  public static final int PRICE_TYPE_FIXING_PRICE = 48;
  public static final int PRICE_TYPE_FIXING_VOLUME = 49;
  // END price entry types.
  private static final Logger LOGGER = Logger.getLogger(PriceMessage.class);

  private long sequenceNumber;
  protected MessageHeader session;
  /**
   * Set through setMessageLength; the tag=value snapshot reads it in parse and write, while the
   * fixed-width messages here ignore it.
   */
  protected int messageLength;

  public PriceMessage(int mId) {
    this.messageId = mId;
  }

  /**
   * Each Message subclass implements the parse method to complete the subclass.
   * @param buffer byte[] containing the message.
   * @throws MessageException if the message cannot be parsed.
   */
  public abstract void parse(byte[] buffer) throws MessageException;

  /**
   * Label that can be used as a key in a hash table.
   * @return String label for this message
   */
  public String getKey() {
    // Default for messages with no key; the contract messages override it.
    return null;
  }

  public void setSequenceNumber(long sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public abstract int write(byte[] buffer) throws MessageException;

  protected String readString(byte[] byteBuff, int offset,  int length) {
    // trim removes the space padding that writeString adds, so text that fits the width and has no
    // leading or trailing blanks reads back unchanged.
    return new String(byteBuff, offset, length).trim();
  }

  protected boolean readBoolean(byte[] byteBuff, int offset,  int length) {
    String tempBool = new String(byteBuff, offset, length);
    // Not trimmed: only a field that is exactly "Y" or "y" is true, so a width-2 field holding "Y
    // " reads as false.
    return tempBool.equalsIgnoreCase("Y");
  }

  // Unparsable numbers read as 0.
  protected int readInt(byte[] byteBuff, int offset,  int length) {
    int result = 0;

    String tempInt = new String(byteBuff, offset, length);
    if (tempInt.length() != 0) {
      try {
        // The letter check runs before trim, so "A123" reads as 123 but " A123" keeps the letter
        // and reads as 0; an all-blank field trims to empty and also reads as 0.
        if (tempInt.charAt(0) >= 'A' && tempInt.charAt(0) <= 'Z') {
          // strip out a leading alphabet character
          tempInt = tempInt.substring(1);
        }
        result = Integer.parseInt(tempInt.trim());
      } catch (NumberFormatException e) {
        result = 0;
      }
    }
    return result;
  }

  protected Date readDate(byte[] byteBuff, int offset, int length) {
    return this.readDateOrNow(byteBuff, offset, length, true);
  }

  // The field length selects the date layout; an unparsable date gives the
  // current time when force is set, otherwise null.
  protected Date readDateOrNow(byte[] byteBuff, int offset, int length, boolean force) {
    Calendar c = null;

    try {
      // Integer.parseInt does not skip spaces, so a blank or space-padded date part throws
      // NumberFormatException and lands in the catch below. Months get 1 subtracted because
      // Calendar months start at 0. GregorianCalendar is lenient by default, so out-of-range parts
      // roll over, e.g. month 13 becomes January of the next year. In the long layout the
      // separator bytes at offsets 4, 7, 10, 13 and 16 are never checked.
      if (length > 22) {
        // CCYY Mon Day  HH Min Sec
        c = new GregorianCalendar(parseIntField(byteBuff, offset, 4),
            parseIntField(byteBuff, offset + 5, 2) - 1,
            parseIntField(byteBuff, offset + 8, 2),
            parseIntField(byteBuff, offset + 11, 2),
            parseIntField(byteBuff, offset + 14, 2),
            parseIntField(byteBuff, offset + 17, 2));
      } else if (length >= 17) {
        // CCYYMMDD  HH Min Sec MilliSec
        c = new GregorianCalendar(parseIntField(byteBuff, offset, 4),
            parseIntField(byteBuff, offset + 4, 2) - 1,
            parseIntField(byteBuff, offset + 6, 2),
            parseIntField(byteBuff, offset + 8, 2),
            parseIntField(byteBuff, offset + 10, 2),
            parseIntField(byteBuff, offset + 12, 2));
        // The millisecond digits sit at offsets 14 to 16, right after the seconds.
        c.set(Calendar.MILLISECOND, parseIntField(byteBuff, offset + 14, 3));
      } else if (length >= 14) {
        // CCYYMMDD  HH Min Sec
        c = new GregorianCalendar(parseIntField(byteBuff, offset, 4),
            parseIntField(byteBuff, offset + 4, 2) - 1,
            parseIntField(byteBuff, offset + 6, 2),
            parseIntField(byteBuff, offset + 8, 2),
            parseIntField(byteBuff, offset + 10, 2),
            parseIntField(byteBuff, offset + 12, 2));
      } else if (length >= 12) {
        // CCYY Mon Day  HH Min
        c = new GregorianCalendar(parseIntField(byteBuff, offset, 4),
            parseIntField(byteBuff, offset + 4, 2) - 1,
            parseIntField(byteBuff, offset + 6, 2),
            parseIntField(byteBuff, offset + 8, 2),
            parseIntField(byteBuff, offset + 10, 2),
            0);
      } else {
        // Widths under 12 are not decoded: they are logged unless blank and give now or null, as a
        // parse failure does.
        byte[] dateBytes = Arrays.copyOfRange(byteBuff, offset, offset + length);
        String dateString = new String(dateBytes);
        if (!dateString.trim().isEmpty()) {
          LOGGER.info("Unparsable date: " + dateString);
        }
        if (force) {
          c = Calendar.getInstance();
        }
      }
    } catch (NumberFormatException e) {
      byte[] dateBytes = Arrays.copyOfRange(byteBuff, offset, offset + length);
      String dateString = new String(dateBytes);
      if (!dateString.trim().isEmpty()) {
        LOGGER.info("Unparsable date: " + dateString);
      }
      if (force) {
        c = Calendar.getInstance();
      }
    }
    // c is null only when force is false and the date could not be read.
    if (c != null) {
      return c.getTime();
    } else {
      return null;
    }
  }

  protected void writeString(byte[] buffer, int offset, int length, String theString) {
    int spaceRemaining = length;
    int toByte;
    if (theString != null) {
      // getBytes uses the platform default charset, so a character outside the single-byte range
      // takes more than one byte of the width.
      byte[] sourceBuffer = theString.getBytes();
      toByte = sourceBuffer.length;
      if (length < toByte) {
        toByte = length;
      }
      System.arraycopy(sourceBuffer, 0, buffer, offset, toByte);
      // For width 10, "ABC" leaves spaceRemaining at 7, so bytes 3..9 become spaces, and a null
      // string pads all 10. A 12-byte string is cut to 10 and spaceRemaining drops to -2, so the
      // loop writes nothing.
      spaceRemaining -= sourceBuffer.length;
    }
    // add trailing space.
    int offs = length - spaceRemaining;
    for (int pos = offs; pos < length; ++pos) {
      buffer[pos + offset] = SPACE_BYTE;
    }
  }

  protected void writeInt(byte[] buffer, int offset, int length, int theInt) {
    // Left-aligned decimal, e.g. 806 in width 4 gives "806 "; digits past the width are cut, so 10
    // in width 1 becomes "1".
    writeString(buffer, offset, length, Integer.toString(theInt));
  }

  protected void writeBoolean(byte[] buffer, int offset, int length, boolean theBool) {
    // Pairs with readBoolean, but "Y" reads back as true only at width 1, since wider fields gain
    // padding.
    writeString(buffer, offset, length, theBool ? "Y" : "N");
  }

  // Writes the lowest digits of the value right-aligned, zero padded.
  protected void formatDigits(char[] chars, int offset, int numberOfDigits, int digits) {
    // Example: digits 7 with numberOfDigits 2 writes "07", and 12345 with 4 writes "2345",
    // dropping the high digit. Since more starts true, at least one char is written.
    int index = offset + numberOfDigits - 1;
    boolean more = true;
    while (more) {
      chars[index] = (char) ('0' + (digits % 10));
      --index;
      digits = digits / 10;
      more = index >= offset;
    }
  }

  protected void writeDate(byte[] buffer, int offset, int length, Date date) {
    // A null date writes the current time, matching what readDate returns for unreadable input.
    if (date == null) {
      date = new Date();
    }
    // The calendar uses the default time zone, as readDateOrNow does, so a date round-trips only
    // when both sides use the same zone.
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(date);

    StringBuilder dateBuilder = new StringBuilder(35);
    // Five chars hold the four-digit year; a longer year loses its high digits.
    char[] theChars = new char[5];

    if (length > 22) {
      // CCYY Mon Day  HH Min Sec
      formatDigits(theChars, 0, 4, c.get(Calendar.YEAR));
      dateBuilder.append(theChars, 0, 4);
      dateBuilder.append('-');
      formatDigits(theChars, 0, 2, 1 + c.get(Calendar.MONTH));
      dateBuilder.append(theChars, 0, 2);
      dateBuilder.append('-');
      formatDigits(theChars, 0, 2, c.get(Calendar.DAY_OF_MONTH));
      dateBuilder.append(theChars, 0, 2);
      dateBuilder.append(' ');
      formatDigits(theChars, 0, 2, c.get(Calendar.HOUR_OF_DAY));
      dateBuilder.append(theChars, 0, 2);
      dateBuilder.append(':');
      formatDigits(theChars, 0, 2, c.get(Calendar.MINUTE));
      dateBuilder.append(theChars, 0, 2);
      dateBuilder.append(':');
      formatDigits(theChars, 0, 2, c.get(Calendar.SECOND));
      dateBuilder.append(theChars, 0, 2);
      // The long form is 19 characters plus ":0" and 11 spaces, 32 in all.
      dateBuilder.append(":0           "); // need to add the milliseconds here.
    } else if (length >= 14) {
      // CCYYMMDD  HH Min Sec
      formatDigits(theChars, 0, 4, c.get(Calendar.YEAR));
      dateBuilder.append(theChars, 0, 4);
      formatDigits(theChars, 0, 2, 1 + c.get(Calendar.MONTH));
      dateBuilder.append(theChars, 0, 2);
      formatDigits(theChars, 0, 2, c.get(Calendar.DAY_OF_MONTH));
      dateBuilder.append(theChars, 0, 2);
      formatDigits(theChars, 0, 2, c.get(Calendar.HOUR_OF_DAY));
      dateBuilder.append(theChars, 0, 2);
      formatDigits(theChars, 0, 2, c.get(Calendar.MINUTE));
      dateBuilder.append(theChars, 0, 2);
      formatDigits(theChars, 0, 2, c.get(Calendar.SECOND));
      dateBuilder.append(theChars, 0, 2);
    } // shorter lengths are not supported
    byte[] bytes = dateBuilder.toString().getBytes();
    // Copies exactly length bytes from the built text, so length must be 14 or between 23 and 32;
    // any other width makes System.arraycopy throw IndexOutOfBoundsException.
    System.arraycopy(bytes, 0, buffer, offset, length);
  }

  /**
   * @return the id of the message type.
   */
  @DingoAnnotation(readOnly = true)
  public int getMessageId() {
    return messageId;
  }

  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }

  @DingoAnnotation(hidden = true)
  public MessageHeader getSession() {
    return session;
  }

  public void setSession(MessageHeader session) {
    this.session = session;
  }

  /**
   * The message classes here answer this by passing their key fields to state.isValueChanged and
   * by checking state.hasFailure under their id.
   */
  public abstract boolean matchesFilter(DisplayState state);

  /**
   * Resets every parsed field so one instance can be parsed again without values left over from
   * the previous message.
   */
  public abstract void init();

  public void setMessageLength(int theLength) {
    messageLength = theLength;
  }

  private int parseIntField(byte[] theData, int offset, int length) {
    // No trim: unlike readInt, a space anywhere in the digits throws NumberFormatException, which
    // readDateOrNow catches.
    return Integer.parseInt(new String(theData, offset, length));
  }
}
