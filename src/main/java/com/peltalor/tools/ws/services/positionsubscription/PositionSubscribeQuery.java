/*
 * A request that pairs a subscription id with a single trader account.
 */
package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.tools.ws.webserver.XQuery;

public class PositionSubscribeQuery extends XQuery
{
  public String subscriptionId;
  public String traderAccount;
}
