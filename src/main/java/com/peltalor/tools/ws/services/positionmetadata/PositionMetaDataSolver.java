/*
 * Answers position metadata queries with one prebuilt reply, so the field metadata is computed
 * once, when the class loads, and not per query.
 */
package com.peltalor.tools.ws.services.positionmetadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

public class PositionMetaDataSolver extends XSolver {
	/**
	 * Static, so every solver instance returns this same object; changing it would change all
	 * later replies.
	 */
	private static PositionMetaDataReply pmReply = new PositionMetaDataReply();
	private Session session;

	public PositionMetaDataSolver(Session s) {
		super();
		session = s;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#execute(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public XReply execute(XQuery q) throws Exception {
		// Only the session's presence is checked; the query itself is never read.
		if (session != null) {
			return pmReply;
		} else {
			return new ErrorReply("Could not find session id");
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledQueryClass()
	 */
	public Class getHandledQueryClass() {
		return PositionMetaDataQuery.class;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledReplyClasses()
	 */
	public Class[] getHandledReplyClasses() {
		return new Class[] { PositionMetaDataReply.class };
	}

}
