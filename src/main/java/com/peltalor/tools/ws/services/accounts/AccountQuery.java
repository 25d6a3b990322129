/*
 * A request with no fields beyond the inherited query id and session id.
 */
package com.peltalor.tools.ws.services.accounts;

import com.peltalor.tools.ws.webserver.XQuery;

public class AccountQuery extends XQuery
{
}
