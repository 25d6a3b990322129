/*
 * Answers a price metadata query with one shared PriceMetaDataReply whenever the solver was given
 * a session, and with an error reply otherwise.
 */
package com.peltalor.tools.ws.services.pricemetadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

public class PriceMetaDataSolver extends XSolver {

  /**
   * Static, so the field list is computed once when the class loads and the same object is
   * returned for every query.
   */
  private static PriceMetaDataReply pmReply = new PriceMetaDataReply();
  
  private Session session;
  
  public PriceMetaDataSolver(Session session) {
    this.session = session;
  }

  @Override
  public XReply execute(XQuery q) throws Exception {
    // The query's own content is never read; only the presence of a session decides the answer.
    if (session != null) {
      return pmReply;
    }
    return new ErrorReply("Could not find session id");
  }

  @Override
  public Class getHandledQueryClass() {
    return PriceMetaDataQuery.class;
  }

  @Override
  public Class[] getHandledReplyClasses() {
    return new Class[] { PriceMetaDataReply.class };
  }

}
