/*
 * Tracks the positions on one or more trader accounts for a client and reports them as deltas.
 * Each account added by a query gets an AccountPositionListener, which puts every position already
 * on the account into newPos and attaches a SinglePositionListener to it; positions that later
 * appear in the account's list are handled the same way. Each SinglePositionListener records fresh
 * PositionData in updatedPos when its position changes. getDeltaReply drains both sets into one
 * update, so a position appears at most once per set in each delta however often it changed, and
 * no snapshot is ever built.
 */
package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Fill;
import com.peltalor.api.Position;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.services.update.UpdateData;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.util.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class PositionSubscription implements ProMarkSubscription {

  private static Logger logger = Logger.getLogger(PositionSubscription.class);
  
  private Session session;
  private String subscriptionId;
  /**
   * Keyed by trader account name and created lazily on the first added account.
   */
  private ConcurrentHashMap<String, AccountPositionListener> accountListeners;
  
  /**
   * Each set is guarded by its own monitor, filled from position and list callbacks and emptied by
   * getDeltaReply.
   */
  private HashSet<PositionData> updatedPos = new HashSet<PositionData>();
  private HashSet<PositionData> newPos = new HashSet<PositionData>();

  public PositionSubscription(Session session, String subscriptionId) {
    this.session = session;
    this.subscriptionId = subscriptionId;
  }
  
  @Override
  public String getSubscriptionId() {
    return subscriptionId;
  }

  @Override
  public void dealWithQuery(XQuery query) {
    if (query instanceof PositionSubscribeQuery) {
      addTraderAccount(((PositionSubscribeQuery)query).traderAccount);
    }
  }

  /**
   * Adds a new trader account, but not if it's already in there.
   * @param traderAccount
   */
  private synchronized void addTraderAccount(String traderAccount) {
    // A failed lookup is only logged; the code goes on and creates the listener with whatever the
    // lookup returned.
    AbstractTradable2 account = WsUtil.findInstrument(traderAccount);
    if (account == null) {
      logger.warn("Account not found " + traderAccount);
    }

    if (accountListeners == null) {
      accountListeners = new ConcurrentHashMap<String, AccountPositionListener>();
    }

    // An account already present is skipped, so repeated queries for it attach no second set of
    // listeners; the method is synchronized, so this check and the put cannot interleave with
    // another call.
    boolean addedOK = accountListeners.get(traderAccount) == null;
    if (addedOK) {
      accountListeners.put(traderAccount, new AccountPositionListener(account)); 
    }
  }

  @Override
  public UpdateData getSnapshotReply() {
    return null; // we don't send snapshots, only DELTAS
  }

  @Override
  public UpdateData getDeltaReply() {
    // When nothing is pending both arrays stay unset, so an empty update object is returned rather
    // than null.
    PositionSubscribeUpdate update = new PositionSubscribeUpdate();
    // new positions
    synchronized (newPos) {
      if (newPos.size()>0) {
        update.newPositions = new PositionData[newPos.size()];
        update.newPositions = newPos.toArray(update.newPositions);
        // Clearing under the same lock as the copy means any entry added afterwards waits for the
        // next delta instead of being lost.
        newPos.clear();
      }
    }

    // updated positions
    synchronized (updatedPos) {
      if (updatedPos.size()>0) {
        update.changedPositions = new PositionData[updatedPos.size()];
        update.changedPositions = updatedPos.toArray(update.changedPositions);
        updatedPos.clear();
      }
    }

    return update;
  }

  @Override
  public synchronized void dispose() {
    // Disposing each account listener removes its list listener and every per-position
    // registration.
    for (AccountPositionListener l : accountListeners.values()) {
      l.dispose();
    }
  }
  
  /**
   * Listen to a single position 
   *
   */
  private class SinglePositionListener implements PositionUpdateListener, PositionEventListener, Disposable {
    Position position;
    SinglePositionListener(Position pos) {
      this.position = pos;
      // The listener is registered on the position's tradable both as book request listener and as
      // book subscriber for the position's priceable; dispose removes both registrations.
      position.getTradable().addBookRequestListener(position.getPriceable(), this);
      position.getTradable().addBookSubscriber(position.getPriceable(), this);
    }
    @Override
    public void positionChanged() {
      // Every changed position is held until the next delta, replacing any older entry for it.
      synchronized (updatedPos) {
        PositionData data = new PositionData(position);
        // If the new PositionData equals a stored one, HashSet.add alone would keep the stored
        // entry; removing first lets the newest data replace it.
        updatedPos.remove(data);
        updatedPos.add(data);
      }
    }
    /**
     * Fills are ignored; only position change callbacks record updates.
     */
    public void newFill(Fill fill) {}
    @Override
    public void positionChanged(PositionChangeEvent evt) {
      // Handled exactly like the no-argument callback, without reading the event.
      synchronized (updatedPos) {
        PositionData data = new PositionData(position);
        updatedPos.remove(data);
        updatedPos.add(data);
      }
    }
    @Override
    public void dispose() {
      position.getTradable().removeBookRequestListener(position.getPriceable(), this);
      position.getTradable().removeBookSubscriber(position.getPriceable(), this);
    }
  }

  /**
   * Listens to a single account and the positions on that account 
   *
   */
  private class AccountPositionListener implements Disposable, ListDataListener  {
    ArrayList<SinglePositionListener> posListeners = new ArrayList<SinglePositionListener>();
    ListModel positions;
    AbstractTradable2 account;
    AccountPositionListener(AbstractTradable2 account) {
      this.account = account;
      // positions is a ListModel of tradables with filled orders on this account; each element is
      // turned into the account's Position through getBookView.
      positions = session.getOrderManager().getTradablesWithFilledOrders(account);
      positions.addListDataListener(this);
      // Positions already on the account when it is added are reported as new in the next delta.
      synchronized (newPos) {
        for (int i=0; i<positions.getSize(); i++) {
          Position position = ((Tradable)positions.getElementAt(i)).getBookView(account);
          newPos.add(new PositionData(position));
          posListeners.add(new SinglePositionListener(position));
        }
      }
    }
    @Override
    public void intervalAdded(ListDataEvent e) {
      synchronized (newPos) {
        // ListDataEvent indices are inclusive, so an event for 3 to 5 adds three positions.
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
          Position position = ((Tradable)positions.getElementAt(i)).getBookView(account);
          newPos.add(new PositionData(position));
          posListeners.add(new SinglePositionListener(position));
        }
      }
    }
    @Override
    public void intervalRemoved(ListDataEvent e) {}
    @Override
    public void contentsChanged(ListDataEvent e) {}
    @Override
    public void dispose() {
      // The list listener is removed before the per-position listeners, so no new
      // SinglePositionListener is added while they are being disposed.
      positions.removeListDataListener(this);
      for (SinglePositionListener l : posListeners) {
        l.dispose();
      }
    }
  }

}
