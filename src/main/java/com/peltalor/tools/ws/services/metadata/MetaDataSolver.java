/*
 * Answers metadata queries by choosing one of the precomputed MetaDataReply tables according to
 * the query's filter name. A single static reply object is shared by every solver instance and
 * every call. Each successful execute stores the chosen table in it and returns that same object.
 */
package com.peltalor.tools.ws.services.metadata;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.dataobjects.MetaData;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

/**
 * MetaData solver class
 */
public class MetaDataSolver extends XSolver {
    private Session session;
    private static MetaDataReply reply = new MetaDataReply();

    public MetaDataSolver(Session session) {
        this.session = session;
    }

    @Override
    public XReply execute(XQuery query) throws Exception {
        // A missing session is reported before the filter is read, even though the table lookup
        // does not use the session.
        if (session == null) {
            return new ErrorReply("Could not find a valid session");
        }

        MetaDataQuery q = (MetaDataQuery) query;
        MetaData[] metaDataList = getMetaDataList(q.filter);

        if (metaDataList != null) {
            reply.metaDataList = metaDataList;
        }
        else {
            return new ErrorReply("The filter specified is not supported.");
        }

        return reply;
    }

    @Override
    public Class getHandledQueryClass() {
        return MetaDataQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[]{MetaDataReply.class};
    }

    /**
     * Filter names match case-insensitively, so 'orderdata' selects the OrderData table; a null or
     * unrecognised filter returns null, which execute turns into an error.
     */
    private MetaData[] getMetaDataList(String filter) {
        MetaData[] metaDataList = null;

        if ("OrderData".equalsIgnoreCase(filter)) {
            metaDataList = MetaDataReply.orderDataList;
        }
        else if ("PositionData".equalsIgnoreCase(filter)) {
            metaDataList = MetaDataReply.positionDataList;
        }
        else if ("PriceData".equalsIgnoreCase(filter)) {
            metaDataList = MetaDataReply.priceDataList;
        }

        return metaDataList;
    }
}
