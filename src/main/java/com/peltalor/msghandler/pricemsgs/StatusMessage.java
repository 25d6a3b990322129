/*
 * Decodes and re-encodes a fixed-width status record that describes a device. parse reads sixteen
 * fields from offset 0 in a set order, and write emits them in the same order and widths after the
 * two-byte prefix. Text fields are trimmed on read and space-padded on write, numeric ones go
 * through readInt and writeInt, and the timestamp is kept as raw text so it is echoed rather than
 * re-formatted. Only the exchange and a failure under id 340 drive matchesFilter.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

/**
 * Incoming Status Message.
 */
public class StatusMessage extends PriceMessage {

  // Device status values
  public static final int RUNNING = 1;
  public static final int CLOSED = 2;
  public static final int INITIALISING = 3;
  public static final int OFFLINE = 4;

  /**
   * Field widths: parse and write step through them in the same order, so changing one shifts
   * every later field on both sides.
   */
  private static final int STATUS_TYPE_SIZE = 12;
  private static final int SEQNO_SIZE = 12;
  private static final int DELETED_SIZE = 1;
  private static final int SOME_NUMBER_SIZE = 1;
  private static final int LABEL_SIZE = 35;
  private static final int REST_SIZE = 104;
  private static final int DEVICE_TYPE_SIZE = 16;
  private static final int STATUS_SIZE = 16;
  private static final int SEVERITY_SIZE = 16;
  private static final int DEVICE_NAME_SIZE = 20;
  private static final int COMMENTARY_SIZE = 255;
  private static final int EXCHANGE_SIZE = 10;
  private static final int OWNER_SIZE = 20;
  private static final int TIMESTAMP_SIZE = 14;
  private static final int SYSTEM_ID_SIZE = 10;
  private static final int OPERATIONAL_STATUS_LENGTH = 542;
  private int status;
  private String exchange;
  private String deviceName;
  private String owner;
  private String seqNo;
  private String instanceId;
  private String deleted;
  private int priority;
  private String label;
  private String rest;
  private String deviceType;
  private String severity;
  private String commentary;
  /**
   * Kept as raw text rather than a Date, so it is not validated and is written back as read.
   */
  private String timestamp;
  private String systemId;

  public StatusMessage() {
    super(PriceMessage.STATUS_ID);
  }

  @Override
  public void parse(byte[] buffer) throws MessageException {
    // Reads from offset 0, without the prefix that write leaves, and needs at least 546 bytes; a
    // shorter buffer makes the String constructor throw IndexOutOfBoundsException.
    int offset = 0;
    this.messageId = readInt(buffer, offset, PriceMessage.IDENTIFIER_SIZE);
    offset += PriceMessage.IDENTIFIER_SIZE;
    seqNo = readString(buffer, offset, SEQNO_SIZE);
    offset += SEQNO_SIZE;
    // instanceId has no width of its own and uses SEQNO_SIZE, so it is also 12 wide.
    instanceId = readString(buffer, offset, SEQNO_SIZE);
    offset += SEQNO_SIZE;
    deleted = readString(buffer, offset, DELETED_SIZE);
    offset += DELETED_SIZE;
    // One-character field: a digit from 0 to 9 reads as itself, while a lone upper-case letter or
    // a blank reads as 0.
    priority = readInt(buffer, offset, SOME_NUMBER_SIZE);
    offset += SOME_NUMBER_SIZE;
    label = readString(buffer, offset, LABEL_SIZE);
    offset += LABEL_SIZE;
    rest = readString(buffer, offset, REST_SIZE);
    offset += REST_SIZE;
    deviceType = readString(buffer, offset, DEVICE_TYPE_SIZE);
    offset += DEVICE_TYPE_SIZE;
    // The status number sits in a 16-wide field; blanks are trimmed and a non-number reads as 0.
    status = readInt(buffer, offset, STATUS_SIZE);
    offset += STATUS_SIZE;
    severity = readString(buffer, offset, SEVERITY_SIZE);
    offset += SEVERITY_SIZE;
    deviceName = readString(buffer, offset, DEVICE_NAME_SIZE);
    offset += DEVICE_NAME_SIZE;
    commentary = readString(buffer, offset, COMMENTARY_SIZE);
    offset += COMMENTARY_SIZE;
    exchange = readString(buffer, offset, EXCHANGE_SIZE);
    offset += EXCHANGE_SIZE;
    owner = readString(buffer, offset, OWNER_SIZE);
    offset += OWNER_SIZE;
    timestamp = readString(buffer, offset, TIMESTAMP_SIZE);
    offset += TIMESTAMP_SIZE;
    systemId = readString(buffer, offset, SYSTEM_ID_SIZE);
    offset += SYSTEM_ID_SIZE;
  }

  @Override
  public int write(byte[] buffer) throws MessageException {
    // Starts after LENGTH_OF_MESSAGE_PREFIX, so the buffer needs 548 bytes.
    int offset = LENGTH_OF_MESSAGE_PREFIX;
    writeInt(buffer, offset, PriceMessage.IDENTIFIER_SIZE, getMessageId());
    offset += PriceMessage.IDENTIFIER_SIZE;
    writeString(buffer, offset, SEQNO_SIZE, getSeqNo());
    offset += SEQNO_SIZE;
    writeString(buffer, offset, SEQNO_SIZE, getInstanceId());
    offset += SEQNO_SIZE;
    writeString(buffer, offset, DELETED_SIZE, getDeleted());
    offset += DELETED_SIZE;
    // Only the first character fits: priority 10 is written as "1", and -3 as "-", which reads
    // back as 0.
    writeInt(buffer, offset, SOME_NUMBER_SIZE, getPriority());
    offset += SOME_NUMBER_SIZE;
    writeString(buffer, offset, LABEL_SIZE, getLabel());
    offset += LABEL_SIZE;
    writeString(buffer, offset, REST_SIZE, getRest());
    offset += REST_SIZE;
    writeString(buffer, offset, DEVICE_TYPE_SIZE, getDeviceType());
    offset += DEVICE_TYPE_SIZE;
    writeInt(buffer, offset, STATUS_SIZE, getStatus());
    offset += STATUS_SIZE;
    writeString(buffer, offset, SEVERITY_SIZE, getSeverity());
    offset += SEVERITY_SIZE;
    writeString(buffer, offset, DEVICE_NAME_SIZE, getDeviceName());
    offset += DEVICE_NAME_SIZE;
    writeString(buffer, offset, COMMENTARY_SIZE, getCommentary());
    offset += COMMENTARY_SIZE;
    writeString(buffer, offset, EXCHANGE_SIZE, getExchange());
    offset += EXCHANGE_SIZE;
    writeString(buffer, offset, OWNER_SIZE, getOwner());
    offset += OWNER_SIZE;
    // The timestamp text goes out as read, trimmed and repadded, while null, as after init,
    // becomes 14 spaces.
    writeString(buffer, offset, TIMESTAMP_SIZE, getTimestamp());
    offset += TIMESTAMP_SIZE;
    writeString(buffer, offset, SYSTEM_ID_SIZE, getSystemId());
    offset += SYSTEM_ID_SIZE;
    // Fixed total: 4+12+12+1+1+35+104+16+16+16+20+255+10+20+14+10 = 546 after the prefix; as for
    // the other messages, the returned length leaves the prefix out.
    return offset - LENGTH_OF_MESSAGE_PREFIX;
  }

  @Override
  public boolean matchesFilter(DisplayState state) {
    // Only the exchange is checked, so a change in device or status alone does not make it match.
    return state.isValueChanged("Exchange", getExchange()) || state.hasFailure(String.valueOf(PriceMessage.STATUS_ID));
  }

  @Override
  public void init() {
    // Numbers reset to 0 and text to null, which write turns into "0" and blank fields.
    status = 0;
    exchange = null;
    deviceName = null;
    owner = null;
    seqNo = null;
    instanceId = null;
    deleted = null;
    priority = 0;
    label = null;
    rest = null;
    deviceType = null;
    severity = null;
    commentary = null;
    timestamp = null;
    systemId = null;
  }

  public int getStatus() {
    return status;
  }

  public String getExchange() {
    return exchange;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getOwner() {
    return owner;
  }

  public String getSeqNo() {
    return seqNo;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public String getDeleted() {
    return deleted;
  }

  public int getPriority() {
    return priority;
  }

  public String getLabel() {
    return label;
  }

  public String getRest() {
    return rest;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public String getSeverity() {
    return severity;
  }

  public String getCommentary() {
    return commentary;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getSystemId() {
    return systemId;
  }
}
