/*
 * Gives a typed view of a contract message over the generic BaseMessage field store: each accessor
 * reads or writes one StasConstants tag through getField, getInt, getDouble or their setters.
 * Three static handlers, one per message id, name StasContract as their destination class and key
 * each incoming StasMessage by an "exchange/commodity" destination id. getName falls back to that
 * same exchange/commodity form, and CommodityId pairs the two strings as a serializable value with
 * null-tolerant equality.
 */
package com.peltalor.stas;

import java.io.Serializable;

import com.peltalor.util.Guid;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class StasContract extends BaseMessage {

  /**
   * The three handlers differ only in the message id passed in; "3655" is also the id the
   * no-argument constructor gives new instances, while "3656" and "3657" appear only on handlers.
   */
  public static final MessageType<StasContract> MESSAGE_HANDLER =
      new ContractMessageHandler("3655");
  public static final MessageType<StasContract> MESSAGE_HANDLER_UPD =
      new ContractMessageHandler("3656");
  public static final MessageType<StasContract> MESSAGE_HANDLER_DEL =
      new ContractMessageHandler("3657");

  public StasContract() {
    super("3655");
  }
  
  public Guid getGuid() {
    return getNamedValue(StasConstants.GUID);
  }

  public void setGuid(Guid guid) {
    setNamedValue(StasConstants.GUID, guid);
  }

  public int getTicksPerPoint() {
    return getInt(StasConstants.TICKS_PER_POINT, 0);
  }

  public void setTicksPerPoint(int ticksPerPoint) {
    setInt(StasConstants.TICKS_PER_POINT, ticksPerPoint);
  }

  public double getTicksSize() {
    return getDouble(StasConstants.TICKS_SIZE, 0);
  }

  public void setTicksSize(double ticksSize) {
    setDouble(StasConstants.TICKS_SIZE, ticksSize);
  }

  public double getValueOfPoint() {
    return getDouble(StasConstants.VALUE_OF_POINT, 0);
  }

  public void setValueOfPoint(double valueOfPoint) {
    setDouble(StasConstants.VALUE_OF_POINT, valueOfPoint);
  }

  public String getCommodity() {
    return getField(StasConstants.COMMODITY);
  }

  public void setCommodity(String commodity) {
    setField(StasConstants.COMMODITY, commodity);
  }

  public String getCurrency() {
    return getField(StasConstants.CURRENCY);
  }

  public void setCurrency(String currency) {
    setField(StasConstants.CURRENCY, currency);
  }

  public String getExchange() {
    return getField(StasConstants.EXCHANGE);
  }

  public void setExchange(String exchange) {
    setField(StasConstants.EXCHANGE, exchange);
  }

  public String getSubExchange() {
    return getField(StasConstants.SUBEXCHANGE);
  }

  // Falls back to "exchange/commodity" when no name is set
  @Override
  public String getName() {
    final String name = super.getName();
    // A null name yields exchange + "/" + commodity, so exchange "X" and commodity "Y" give "X/Y";
    // StringBuilder.append writes "null" for a missing field, so a contract with neither set
    // returns "null/null" rather than null.
    if (name == null) {
      final StringBuilder builder = new StringBuilder();
      builder.append(getField(StasConstants.EXCHANGE));
      builder.append("/");
      builder.append(getField(StasConstants.COMMODITY));
      return builder.toString();
    }
    return name;
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this)
      .append("exchange", getExchange())
      .append("commodity", getCommodity())
      .toString();
  }

  /**
   * Value key for an exchange and commodity pair; equals and hashCode both treat a null part as
   * matching only null, so an instance works as a map key even with a part unset, but changing a
   * field after insertion into a hash map changes its hash.
   */
  public static class CommodityId implements Serializable{
    private String exchange;
    private String commodity;

    public CommodityId(String exchange, String commodity) {
      this.exchange = exchange;
      this.commodity = commodity;
    }

    public CommodityId(){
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

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Uses getClass rather than instanceof, so an instance of a subclass never equals a
      // CommodityId.
      if (o == null || getClass() != o.getClass()) return false;

      CommodityId that = (CommodityId) o;

      if (commodity != null ? !commodity.equals(that.commodity) : that.commodity != null)
        return false;
      if (exchange != null ? !exchange.equals(that.exchange) : that.exchange != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = exchange != null ? exchange.hashCode() : 0;
      result = 31 * result + (commodity != null ? commodity.hashCode() : 0);
      return result;
    }
  }

  private static class ContractMessageHandler extends AbstractMessageHandler<StasContract> {
    private String messageID;

    public ContractMessageHandler(String messageID) {
      this.messageID = messageID;
    }

    @Override
    protected Class<StasContract> getDestinationClass() {
      return StasContract.class;
    }

    @Override
    public String getMessageId() {
      return this.messageID;
    }

    @Override
    public String getDestinationId(StasMessage message) {
      // Builds the same exchange/commodity string as getName's fallback, but from the incoming
      // message rather than this object; string concatenation turns a missing field into "null",
      // e.g. "null/Y".
      final String exchange = message.getField(StasConstants.EXCHANGE);
      final String commodity = message.getField(StasConstants.COMMODITY);

      return exchange + "/" + commodity;
    }
  }
}
