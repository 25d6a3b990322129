/*
 * Holds one order depth snapshot that arrives as tag=value text split by a delimiter byte. parse
 * cuts the first messageLength bytes at each delimiter and hands every tag and value to
 * storeField. It also keeps a copy of the raw bytes, so write can echo them unchanged. Plain
 * fields go into a map that feeds the contract key and the display filter, while a start-group tag
 * opens an IndexedConnection that takes the following fields until it reports itself skipped.
 * messageLength must be set before parse, and init clears all state so the object can be reused.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.stas.IndexedConnection;
import com.peltalor.stas.StasMessage;
import com.peltalor.util.dingo.DisplayState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Order depth snapshot message made of tag=value fields.
 */
public class OrderDepthSnapshotMessage extends PriceMessage {
  public static final String POSITION = "Pos";
  public static final String ORDER_VOLUME = "Vol";
  public static final String FIRM_ID = "Fid";
  public static final String BUY_SELL = "BS";
  public static final String PRICE = "Pr";
  public static final String TOTAL_VOLUME = "AgV";
  public static final String ACTION = "Act";
  public static final String START_FIELD_GROUP = "<SG";
  public static final String END_FIELD_GROUP = "EG>";
  public static final String BUY_VALUE = "1";
  public static final String SELL_VALUE = "2";
  public static final String UPDATE_ACTION = "0";
  public static final String REMOVE_ACTION = "1";
  public static final String INCREMENT_ACTION = "2";
  public static final String ADD_ACTION = "3";

  private static final Logger logger = Logger.getLogger(OrderDepthSnapshotMessage.class);
  
  /**
   * Copy of the received bytes, messageLength long after parse; write and getRawText read it, so
   * they need parse to have run first.
   */
  private byte[] rawBytes = null;
  private IndexedConnection currentGroup = null;
  /**
   * Top-level fields by tag; a repeated tag keeps only its last value.
   */
  private Map<String, String> fields = new HashMap<String, String>();
  /**
   * Every group opened by a start-group tag, in arrival order; getGroups hands out this live list.
   */
  private List<IndexedConnection> groups = new ArrayList<IndexedConnection>();

  private static final String EXCHANGE = "Ex";
  private static final String COMMODITY = "C";
  private static final String CONTRACT_DATE = "CD";
  private static final byte TAG_VALUE_DELIMITER = 1;
  private static final char TAG_VALUE_SEPARATOR_STRING = '=';

  public OrderDepthSnapshotMessage() {
    super(PriceMessage.ORDER_DEPTH_SNAPSHOT_ID);
  }

  @Override
  public void parse(byte[] buffer) throws MessageException {
    // Split the buffer into tag=value fields separated by the delimiter byte.
    int offset = 0;
    // The bound idx <= messageLength also looks at the byte just after the message, so a delimiter
    // there still closes the last field, while bytes after the last delimiter are never stored.
    // For example, Ex=AB and C=XY, each followed by a delimiter byte, store Ex as AB and C as XY.
    for (int idx = 0; idx <= messageLength && idx < buffer.length; ++idx) {
      if (buffer[idx] == TAG_VALUE_DELIMITER) {
        if (idx > offset) {
          String tagValue = new String(buffer, offset, idx - offset );
          // Fields of two characters or fewer are skipped; offset still moves past them.
          if (tagValue.length() > 2) {
            String tag;
            String value;
            int separator = tagValue.indexOf(TAG_VALUE_SEPARATOR_STRING);
            // separator > 0 rules out a leading '=': a field such as "=ABC" is stored whole as the
            // tag, with an empty value.
            if (separator > 0) {
              tag = tagValue.substring(0, separator);
              value = tagValue.substring(separator + 1, tagValue.length());
            } else {
              tag = tagValue;
              value = "";
            }
            storeField(tag, value);
          }
        }
        offset = idx + 1;
      }
    }
    // Arrays.copyOf pads with zero bytes when the buffer is shorter than messageLength.
    rawBytes = Arrays.copyOf(buffer, messageLength);
  }

  @Override
  public int write(byte[] buffer) throws MessageException {
    // Writes from index 0 with no length prefix, unlike the fixed-width messages, so the buffer
    // must hold messageLength bytes.
    for (int idx = 0; idx < messageLength; ++idx) {
      buffer[idx] = rawBytes[idx];
    }
    return messageLength;
  }


  @Override
  public boolean matchesFilter(DisplayState state) {
    return state.isValueChanged("Exchange", getField(EXCHANGE)) ||
            state.isValueChanged("Commodity", getField(COMMODITY)) ||
            state.isValueChanged("Contract", getField(CONTRACT_DATE)) ||
            state.hasFailure(String.valueOf(PriceMessage.ORDER_DEPTH_SNAPSHOT_ID));
  }

  @Override
  public void init() {
    rawBytes = null;
    currentGroup = null;
    fields.clear();
    groups.clear();
  }

  public String getRawText() {
    return new String(rawBytes);
  }

  public List<IndexedConnection> getGroups() {
    return groups;
  }

  public String getContractKey() {
    String contractDate = getField(CONTRACT_DATE);
    String exchange = getField(EXCHANGE);
    String commodity = getField(COMMODITY);
    // A missing field becomes the text "null" in the key, so after init the key is
    // "null/null/null".
    return exchange + "/" + commodity + "/" + contractDate;
  }

  @Override
  public String getKey() {
    return getContractKey();
  }

  private String getField(String tag) {
    return fields.get(tag);
  }

  private void storeField(String tag, String value){
     // While a group is open, every field goes to it and not to the map, nested start or end tags
     // included; the group closes once isSkipped returns true.
     if (currentGroup != null) {
      currentGroup.sendMessage(tag, value);
      if (currentGroup.isSkipped()) {
        currentGroup = null;
      }
    } else if (tag.equals(START_FIELD_GROUP)) {
      int groupCount;
      try {
        // trim allows blanks around the count. A non-numeric count is logged and the start tag is
        // ignored, so the fields meant for that group fall into the top-level map.
        groupCount = Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        logger.error("Order Depth Snapshot Message has an invalid group count: " + value);
        return;
      }
      currentGroup = new IndexedConnection(new StasMessage(), groupCount);
      groups.add(currentGroup);
    } else if (tag.equals(END_FIELD_GROUP)) {
      // An end-group tag with no open group is only logged and otherwise dropped.
      logger.error("Order Depth Snapshot Message is out of synch");
    } else if (value == null) {
      fields.remove(tag);
    } else {
      fields.put(tag, value);
    }
  }
}
