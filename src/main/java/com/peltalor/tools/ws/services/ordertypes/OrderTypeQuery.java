/*
 * A request that names a tradable id and an exchange as strings.
 */
package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderTypeQuery extends XQuery
{
  public String tradableId;
  public String exchange;
}
