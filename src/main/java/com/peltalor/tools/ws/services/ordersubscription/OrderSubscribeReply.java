/*
 * A reply with no fields beyond the id of the query it answers.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.tools.ws.webserver.XReply;

public class OrderSubscribeReply extends XReply
{
}
