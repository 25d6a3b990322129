/*
 * A reply with no fields beyond the id of the query it answers.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.webserver.XReply;

public class UnsubscribeReply extends XReply
{
}
