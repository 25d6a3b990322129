/*
 * A reply that returns account names as a string array.
 */
package com.peltalor.tools.ws.services.accounts;

import com.peltalor.tools.ws.webserver.XReply;

public class AccountReply extends XReply
{
  public String[] accounts;
}
