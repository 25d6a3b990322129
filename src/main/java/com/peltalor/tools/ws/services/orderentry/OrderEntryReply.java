/*
 * A reply with a single flag that tells whether the order was placed.
 */
package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderEntryReply extends XReply
{
  public boolean orderPlaced;
}
