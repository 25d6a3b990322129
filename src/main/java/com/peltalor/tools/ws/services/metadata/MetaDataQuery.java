/*
 * A request with a single free-text filter string beside the inherited ids.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.tools.ws.webserver.XQuery;

public class MetaDataQuery extends XQuery
{
  public String filter;
}
