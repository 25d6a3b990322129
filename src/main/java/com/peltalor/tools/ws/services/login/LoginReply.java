/*
 * A reply that returns a session id string beside the inherited query id.
 */
package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.webserver.XReply;

public class LoginReply extends XReply
{
  public String sessionId;
}
