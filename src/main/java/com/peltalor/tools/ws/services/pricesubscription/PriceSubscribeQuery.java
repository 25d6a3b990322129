/*
 * A request that pairs a subscription id with a single string of tradable IDs.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.webserver.XQuery;

public class PriceSubscribeQuery extends XQuery
{
  public String subscriptionId;
  public String tradableIDs;
}
