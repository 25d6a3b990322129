/*
 * A reply that lists order type names as a string array.
 */
package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderTypeReply extends XReply
{
  public String[] orderTypes;
}
