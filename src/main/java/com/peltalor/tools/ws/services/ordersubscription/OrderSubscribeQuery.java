/*
 * A request that pairs a subscription id with a filter string.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.webserver.XQuery;

public class OrderSubscribeQuery extends XQuery
{
  public String subscriptionId;
  public String filter;
}
