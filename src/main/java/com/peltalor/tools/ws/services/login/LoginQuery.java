/*
 * A request that carries a name and a password as plain string fields.
 */
package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.webserver.XQuery;

public class LoginQuery extends XQuery
{
  public String name;
  public String password;
}
