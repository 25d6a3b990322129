/*
 * A reply with a single flag that tells whether the amend succeeded.
 */
package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderAmendReply extends XReply
{
  public boolean orderAmended;
}
