/*
 * A reply that gathers UpdateData entries in one array, each tagged with its own subscription id.
 */
package com.peltalor.tools.ws.services.update;

import com.peltalor.tools.ws.webserver.XReply;

public class UpdateReply extends XReply
{
  public UpdateData[] update;
}
