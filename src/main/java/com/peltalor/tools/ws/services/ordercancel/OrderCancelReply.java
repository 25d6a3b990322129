/*
 * A reply with a single flag that tells whether the cancel succeeded.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderCancelReply extends XReply
{
  public boolean orderCancelled;
}
