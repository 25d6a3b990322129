package com.peltalor.tools.ws.services.update;

import com.peltalor.tools.ws.webserver.XQuery;

/**
 * Asks for the changes of every subscription of the session since the last update.
 */
public class UpdateQuery extends XQuery
{
}
