/*
 * Answers an update poll by finding the caller's ProMarkClient from the query's session id and
 * returning that client's delta update, which gathers the non-null delta from each of its
 * subscriptions.
 */
package com.peltalor.tools.ws.services.client;

import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.pricesubscription.PriceSubscribeUpdate;
import com.peltalor.tools.ws.services.update.UpdateQuery;
import com.peltalor.tools.ws.services.update.UpdateReply;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

public class UpdateSolver extends XSolver {

    @Override
    public XReply execute(XQuery query) throws RuntimeException {

	ProMarkClient client = ProMarkServer.getInstance().getClient(query.sessionId);

	// An unknown session id yields an ErrorReply with code 1 instead of an update.
	if (client == null) {

	    return new ErrorReply("No connection", 1);
	}

	return client.getDeltaUpdate();
    }

    @Override
    public Class getHandledQueryClass() {

	return UpdateQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {

	// Besides UpdateReply, PriceData and PriceSubscribeUpdate are declared as reply classes of
	// this solver.
	Class[] ret = new Class[3];

	ret[0] = UpdateReply.class;
	ret[1] = PriceData.class;
	ret[2] = PriceSubscribeUpdate.class;

	return ret;
    }
}
