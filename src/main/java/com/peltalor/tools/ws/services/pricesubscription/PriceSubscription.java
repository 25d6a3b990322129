/*
 * Keeps a set of subscribed tradables for one client subscription and turns price changes into
 * PriceData updates. Each tradable added by a query is registered once as a state listener and
 * marked as changed; priceChange marks the event's tradable as well. getSnapshotReply reports
 * every subscribed tradable and drops pending marks, while getDeltaReply takes and resets the
 * marked set, so each tradable appears at most once per delta.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PriceData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;

import java.util.HashSet;

import org.apache.log4j.Logger;

public class PriceSubscription implements PriceChangeListener, ProMarkSubscription {

  private static Logger logger = Logger.getLogger(PriceSubscription.class);
  
  String subscriptionId;
  HashSet<Tradable> tradables = new HashSet<Tradable>();
  /**
   * Null when nothing is pending; created on the first mark and swapped out under this object's
   * lock.
   */
  HashSet<Tradable> deltaTradables; // stores the last updated tradables

  Session session;

  public PriceSubscription(Session session, String subscriptionId) {
    this.session = session;
    this.subscriptionId = subscriptionId;
  }

  /**
   * Takes in a tradable and subscribes to changes in it.
   * 
   * @param tradableList - the tradable name
   */
  public void addTradables(String tradableList) {
    // The loop runs exactly once, treating the whole given string as a single tradable name.
    for (String tradableName : new String[] {tradableList}) {
      Tradable tradable = session.getDataSource().getTradable(tradableName); 
      if (tradable == null) {
        logger.warn("No contract found for " + tradableName + ". Drag and drop contract to ensure contract name is correct.");
      }
      if (tradable != null) { 
        // HashSet.add returns false for a tradable already held, so a repeated name registers no
        // second listener, yet the tradable is still marked for the next delta.
        if (tradables.add(tradable)) {
          tradable.addStateListener(this);
        } 
        addTradableToDelta(tradable);
      }
    }
  }
  
  private synchronized void addTradableToDelta(Tradable tradable) {
    if (deltaTradables == null) {
      deltaTradables = new HashSet<Tradable>();
    }
    deltaTradables.add(tradable);
  }

  /**
   * A price change! Mark the tradable as updated 
   */
  @Override
  public void priceChange(PriceEvent evt) {
    addTradableToDelta(evt.getTradable());
  }

  @Override
  public String getSubscriptionId() {
    return subscriptionId;
  }

  @Override
  public void dealWithQuery(XQuery query) {
    if (query instanceof PriceSubscribeQuery) {
      addTradables(((PriceSubscribeQuery)query).tradableIDs);
    }
  }

  @Override
  public UpdateData getSnapshotReply() {
    synchronized (this) {
      // Pending marks are dropped because the snapshot carries current data for every subscribed
      // tradable.
      deltaTradables = null;
    }
    return getReplyFromHashSet(tradables);
  }

  /**
   * A helper method
   * 
   * @return PriceSubscribeUpdate built from the given tradables, or null if there are none.
   */
  private PriceSubscribeUpdate getReplyFromHashSet(HashSet<Tradable> tradables) {
    // Null signals there is nothing to send, both for an empty subscription and for a delta with
    // no marks.
    if (tradables == null || tradables.size() == 0) {
      return null;
    }
    PriceSubscribeUpdate update = new PriceSubscribeUpdate();
    update.priceUpdates = new PriceData[tradables.size()];
    int i = 0;
    for (Tradable tradable : tradables) {
      if (tradable != null) { // shouldn't be null, but JUST IN CASE
        update.priceUpdates[i] = new PriceData(tradable);
        i++;
      }
    }
    return update;
  }

  @Override
  public UpdateData getDeltaReply() {
    HashSet<Tradable> copy;
    synchronized (this) {
      // Taking the set and nulling the field under the lock hands the whole batch to this call;
      // marks arriving afterwards start a new set for the next delta, and the taken set is read
      // outside the lock.
      copy = deltaTradables;
      deltaTradables = null;
    }
    return getReplyFromHashSet(copy);
  }

  /**
   * Stops listening to all subscribed tradables.
   */
  @Override
  public void dispose() {
    // Each tradable in the set was registered exactly once in addTradables, so one removal per
    // tradable undoes every registration.
    for (Tradable tradable : tradables) {
      tradable.removeStateListener(this);
    }
  }

}
