/*
 * A request that places an order; every value is text for the server to parse, except the open
 * flag and the broker desk array.
 */
package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.webserver.XQuery;

public class OrderEntryQuery extends XQuery
{
  public String tempOrderId;
  public String tradableId;
  public String traderAccount;
  public String side;
  public String orderType;
  public String price;
  public String price2;
  public String lots;
  public String active;
  /**
   * Primitive boolean, so it stays false unless set, while the string fields default to null.
   */
  public boolean open;
  public String goodTillDate;
  public String triggerDateTime;
  public String startDateTime;
  public String endDateTime;
  public String reference;
  public BrokerDeskField[] brokerDesk;
  public String sliceTimeToMarket;
  public String pegOffsetOverride;
  public String wqThresholdType;
  public String wqThresholdValue;
  public String convertSliceToMarketOption;
}
