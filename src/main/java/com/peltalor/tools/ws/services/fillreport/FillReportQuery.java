/*
 * A request with three string filters: trader account, tradable id and order id.
 */
package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.tools.ws.webserver.XQuery;

public class FillReportQuery extends XQuery
{
  public String traderAccount;
  public String tradableId;
  public String orderId;
}
