/*
 * A request that carries only the id of the subscription to end.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.webserver.XQuery;

public class UnsubscribeQuery extends XQuery
{
  public String subscriptionId;
}
