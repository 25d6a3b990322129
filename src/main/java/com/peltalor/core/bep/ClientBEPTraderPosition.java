/*
 * Holds one trader account's position in a synthetic strategy, with value calculation fixed at 0
 * and no update work. Expiry status starts VALID, and property listeners live in a private
 * PropertyChangeSupportEx rather than the base class, so removeExpired can drop them all at once.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyChangeSupportEx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ClientBEPTraderPosition extends AbstractTraderPosition implements ExpiryDelegate {

    private Session session;
    private ExpiryStatus status = ExpiryStatus.VALID;
    public ExpiryDelegate.Zombie zombie;

    PropertyChangeSupportEx propertyDelegate = new PropertyChangeSupportEx();

    public ClientBEPTraderPosition(Tradable tradable, TraderAccount traderAccount, Session session) {
		super(tradable, (AbstractTradable2) traderAccount);
        this.session = session;
	}

    @Override
    public void onUpdate() { }

    @Override
    protected double calculateValue(double price) {
        return 0;
    }

    /**
     * Drops every property listener registered through this position's delegate, cutting it off
     * from observers once it expires.
     */
    @Override
    public void removeExpired()
    {
      propertyDelegate.removeAllPropertyChangeListeners();
    }

  @Override
  public void setZombie(ExpiryDelegate.Zombie z) {
    zombie = z;
  }

  @Override
  public ExpiryStatus getExpiryStatus()
  {
      return status;
  }

  /**
   * Stores the new status before notifying, so listeners that call getExpiryStatus see it; moving
   * to EXPIRED also registers this position as a session expiry listener. The ExpiryStatus event
   * carries the old and new values.
   */
  @Override
  public void setExpiryStatus(ExpiryStatus s)
  {
      ExpiryStatus old = status;
      status = s;
      if (status == ExpiryStatus.EXPIRED) {
          session.addExpiryListener(this);
      }
      propertyDelegate.firePropertyChange(new PropertyChangeEvent(this,"ExpiryStatus", old, status));
  }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyDelegate.addPropertyChangeListener(l);
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        propertyDelegate.addPropertyChangeListener(name, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyDelegate.removePropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        propertyDelegate.removePropertyChangeListener(name, l);
    }
}
