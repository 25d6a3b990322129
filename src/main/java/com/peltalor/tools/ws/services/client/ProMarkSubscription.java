/*
 * Contract for one per-session subscription: an id, query handling, snapshot and delta data, and
 * disposal; ProMarkClient skips null deltas and disposes on removal.
 */
package com.peltalor.tools.ws.services.client;

import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

public interface ProMarkSubscription extends Disposable {

    public String getSubscriptionId();

    public void dealWithQuery(XQuery query);

    public UpdateData getSnapshotReply();

    public UpdateData getDeltaReply();
}
