/*
 * A request that names an order by its id or temporary id, with the account, tradable, prices,
 * lots and reference, all as strings.
 */
package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderAmendQuery extends XQuery
{
  public String orderId;
  public String tempOrderId;
  public String tradableId;
  public String traderAccount;
  public String price;
  public String price2;
  public String lots;
  public String reference;
}
