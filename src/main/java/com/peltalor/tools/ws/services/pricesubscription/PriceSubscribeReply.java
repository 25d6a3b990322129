/*
 * A reply with no fields beyond the id of the query it answers.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.tools.ws.webserver.XReply;

public class PriceSubscribeReply extends XReply
{
}
