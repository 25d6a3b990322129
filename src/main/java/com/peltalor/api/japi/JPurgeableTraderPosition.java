/*
 * Trader position that follows the expiry of its tradable and prunes itself at the start of a
 * session. A listener on the tradable's "ExpiryStatus" copies EXPIRED, PURGED and INACTIVE onto
 * the position, disposes it on PURGED, and runs a start-of-session pass on INACTIVE to VALID. That
 * pass also runs after each new open adjustment. It splits adjustments into keep and remove,
 * removes the second group, rolls the trade date to the latest kept date, purges a fully flattened
 * position, and refreshes the tradable on the priceable.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.FillType;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.Purgeable;
import com.peltalor.api.common.StartOfDayTrade;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides functionality to purge expired position adjustments and flattened positions
 * at the start of a session.
 *
 * */
public class JPurgeableTraderPosition extends JTraderPosition implements ExpiryDelegate {

  /**
   * Holds the earliest date seen from fills and open adjustments; each start-of-session pass
   * replaces it with the latest kept adjustment date, and dispose clears it.
   */
  private Date tradeDate;
  private TradableStatusListener tradableStatusListener = new TradableStatusListener();

  private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
  public ExpiryDelegate.Zombie zombie;



  JPurgeableTraderPosition(Tradable tradable, JTraderAccount traderAccount) {
    super(tradable, traderAccount);
    // Removed again in dispose; until then the tradable holds the listener and, through it, this
    // position.
    tradable.addPropertyChangeListener("ExpiryStatus", tradableStatusListener);
  }

  @Override
  public void dispose() {
    tradeDate = null;
    tradable.removePropertyChangeListener("ExpiryStatus", tradableStatusListener);
    super.dispose();
  }



  // ----------- ExpiryDelegate --------------


  @Override
  public void removeExpired() {
    // Removal is disposal: it detaches the tradable listener, clears the trade date, then runs the
    // superclass dispose.
    dispose();
  }



  @Override
  public ExpiryStatus getExpiryStatus() {
    return expiryStatus;
  }



  @Override
  public void setExpiryStatus(ExpiryStatus status) {
    ExpiryStatus oldStatus = expiryStatus;
    expiryStatus = status;
    if (oldStatus != expiryStatus) {
      // Fires only on a real change, so setting VALID on a VALID position notifies no one.
      firePropertyChange("ExpiryStatus", oldStatus, expiryStatus);
    }
  }



  @Override
  public void setZombie(Zombie z) {
    this.zombie = z;
  }



  // ----------- TradableStatusListener --------------

  private class TradableStatusListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (!"ExpiryStatus".equals(evt.getPropertyName())) {
        return;
      }
      ExpiryStatus newValue = (ExpiryStatus) evt.getNewValue();
      ExpiryStatus oldValue = (ExpiryStatus) evt.getOldValue();
      if (newValue == ExpiryStatus.EXPIRED) {
        setExpiryStatus(ExpiryStatus.EXPIRED);
      } else if (newValue == ExpiryStatus.PURGED) {
        setExpiryStatus(ExpiryStatus.PURGED);
        // A purged tradable ends the position: the status is set first so listeners see PURGED,
        // then the position is disposed.
        removeExpired();

      } else if (newValue == ExpiryStatus.INACTIVE) {
        setExpiryStatus(ExpiryStatus.INACTIVE);
      } else if (oldValue == ExpiryStatus.INACTIVE && newValue == ExpiryStatus.VALID) {
        setExpiryStatus(ExpiryStatus.VALID);
        StartOfSessionUpdater updater = new StartOfSessionUpdater();
        updater.updatePosition();
      }
    }
  }

  /**
   * @see JTraderPosition#addFill(Fill)
   */
  @Override
  public void addFill(Fill fill) {
    updateTradeDate(fill.getTradeDate());
    super.addFill(fill);
  }

  /**
   * @see JTraderPosition#setOpenAdjustment(StartOfDayTrade)
   */
  @Override
  public void setOpenAdjustment(StartOfDayTrade startOfDay) {
    updateTradeDate(startOfDay.getTradeDate());
    super.setOpenAdjustment(startOfDay);
    // Runs after the superclass stores the new open adjustment, so the pass uses that adjustment's
    // timestamp as its cutoff.
    StartOfSessionUpdater updater = new StartOfSessionUpdater();
    updater.updatePosition();
  }

  /**
   * @see JTraderPosition#removeAdjustment(Fill2)
   */
  @Override
  public void removeAdjustment(Fill2 fill) {
    super.removeAdjustment(fill);
  }

  // keeps the earliest trade date seen
  private void updateTradeDate(Date tradeDate) {
    // Null dates are ignored. Example: dates on the 5th then the 3rd leave the 3rd, and a later
    // 7th does not replace it.
    if (tradeDate == null) {
      return;
    }
    if (this.tradeDate != null && tradeDate.after(this.tradeDate)) {
      return;
    }
    this.tradeDate = tradeDate;
  }

  private class StartOfSessionUpdater {
    // a list of expired or earlier adjustments to be removed
    private List<Fill2> adjustmentsToRemove;
    // a list of the adjustments to be kept
    private List<Fill2> adjustmentsToKeep;

    private StartOfDayTrade cachedSOD = null;

    StartOfSessionUpdater() {
      // A new updater is made for each pass, so both lists start empty and are sized to the
      // current adjustment count.
      adjustmentsToRemove = new ArrayList<Fill2>(adjustments.getSize());
      adjustmentsToKeep = new ArrayList<Fill2>(adjustments.getSize());
    }

    public void updatePosition() {
      // Holds the priceable's position collection lock for the whole pass; the order of steps
      // matters because rollover and the flattened check read the keep list built first.
      synchronized (getPriceable().getPositions()) {
        findAdjustmentsToKeepAndToRemove();
        removeAdjustments();
        rolloverTradeDate();
        removePositionIfFlattened();
        refreshTraderAccount();
      }
    }

    private void findAdjustmentsToKeepAndToRemove() {

      for (int i = 0; i < adjustments.getSize(); i++) {
        Fill2 adjustment = (Fill2) adjustments.getItem(i);
        if (shouldRemoveAdjustment(adjustment)) {
          adjustmentsToRemove.add(adjustment);
        } else {
          adjustmentsToKeep.add(adjustment);
        }
      }
    }


    /**
     * An adjustment is removed if it is expired or purged, is a fill of type RETAINED, or is older
     * than the open adjustment. Example: with an open adjustment stamped 08:00, an adjustment
     * stamped 07:59 is removed.
     */
    private boolean shouldRemoveAdjustment(Fill2 adjustment) {
      if (adjustment.getExpiryStatus() == ExpiryStatus.EXPIRED
          || adjustment.getExpiryStatus() == ExpiryStatus.PURGED) {
        return true;
      }
      if (adjustment instanceof Fill) {
        // Any Fill (a JFill or another implementation) carries a fill type to check here.
        if (((Fill) adjustment).getFillType() == FillType.RETAINED) {
          return true;
        }
      }

      StartOfDayTrade startOfDay = getOpenAdjustment();
      if (startOfDay != null) {
        if (adjustment.getTimestamp().compareTo(startOfDay.getTimestamp()) < 0) {
          return true;
        }
      }
      return false;
    }

    private void removeAdjustments() {
      Fill2 adjustment;

      for (Iterator<Fill2> i = adjustmentsToRemove.iterator(); i.hasNext();) {
        adjustment = i.next();
        // Only expired adjustments that are expiry delegates are cleaned up. When the tradable is
        // a JTradable they are also marked PURGED and handed to the session for purging; every
        // listed adjustment is then removed from the position.
        if (adjustment.getExpiryStatus() == ExpiryStatus.EXPIRED
            && (adjustment instanceof ExpiryDelegate)) {
          // This adjustment has expired and is no longer needed
          ((ExpiryDelegate) adjustment).removeExpired();
          if (tradable instanceof JTradable) {
            ((ExpiryDelegate) adjustment).setExpiryStatus(ExpiryStatus.PURGED);
            ((JTradable) tradable).getSession()
                .purgeExpiredObject((Purgeable) (ExpiryDelegate) adjustment);
          }

        }
        removeAdjustment(adjustment);
      }
    }

    private void rolloverTradeDate() {
      Date latestTradeDate = null;
      for (Iterator<Fill2> i = adjustmentsToKeep.iterator(); i.hasNext();) {
        Date tradeDate = i.next().getTradeDate();
        // A null date never replaces a non-null one, and an empty keep list sets the trade date to
        // null.
        if (latestTradeDate == null || (tradeDate != null && tradeDate.after(latestTradeDate))) {
          latestTradeDate = tradeDate;
        }
      }
      tradeDate = latestTradeDate;
    }

    private void removePositionIfFlattened() {
      if (adjustmentsToKeep.isEmpty()) {
        // Purges only when no adjustment is kept and both the active and closed counts are zero or
        // below.
        if (getActiveCount() <= 0 && getClosedCount() <= 0) {
          // everything has been flattened so we don't need
          // this position anymore.
          setExpiryStatus(ExpiryStatus.PURGED);
          removeExpired();
        }
      }
    }

    private void refreshTraderAccount() {
      getPriceable().refreshTradable(JPurgeableTraderPosition.this);
    }
  }



}
