/*
 * A request that names the order to cancel by its id or temporary id.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderCancelQuery extends XQuery
{
  public String orderId;
  public String tempOrderId;
}
