/*
 * A request with no fields beyond the inherited query id and session id.
 */
package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.tools.ws.webserver.XQuery;

public class PriceMetaDataQuery extends XQuery
{
}
