/*
 * Models one execution against a test order. The public constructor stamps the fill with the
 * current time, a fixed user name and a sequential id. copy builds a duplicate through a private
 * empty constructor. Listener registration and expiry-status changes go through a PropertyNotifier
 * owned by the fill. removeExpired discards that notifier, so no listener or status call may
 * follow it.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.FillType;
import com.peltalor.api.Side;
import com.peltalor.api.common.AbstractFill;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeListener;
import java.util.Calendar;

/**
 * A test fill: an execution linked to an order.
 */
public class TestFill extends AbstractFill implements ExpiryDelegate {
    /**
     * A counter shared by every fill built through the public constructor. The first fill gets id
     * "0" and the next gets "1".
     */
    private static int maxId = 0;
    public Zombie zombie;
    private AbstractTradable2 traderAccount;
    ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    PropertyNotifier changeSupport = new PropertyNotifier();

    public TestFill(TestOrder order, Side buySell, FillType fillType, int lots, TestTradable tradable, TestPosition traderAccount, TestPrice price) {
        this.order = order;
        this.tradable = tradable;
        this.buySell = buySell;
        this.fillType = fillType;
        this.lots = lots;
        this.price = price;
        this.timeFilled = Calendar.getInstance().getTime();
        // The host-received time is the same instant as the fill time, not a separate reading.
        this.timeHostReceived = this.timeFilled;
        this.userName = "mr Mockup";
        this.traderAccount = traderAccount;
        // Post-increment means the id is the counter's value before it is advanced.
        this.fillId = ""+(maxId++);
    }

    /**
     * Used only by copy. It leaves fillId, zombie and the id counter untouched.
     */
    private TestFill() {
    }

    @Override
    public AbstractTradable2 getTraderAccount() {
        return traderAccount;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(propertyName, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(propertyName, l);
    }

    /**
     * Returns the ExpiryStatus.
     *
     * @return the status.
     *
     * @see com.peltalor.api.ExpiryStatus
     *
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    /**
     * Set the expiryStatus of this object.
     *
     * @param expiryStatus new status
     */
    @Override
    public void setExpiryStatus(ExpiryStatus expiryStatus) {
        ExpiryStatus oldStatus = this.expiryStatus;

        this.expiryStatus = expiryStatus;
        // Listeners registered for a single property must use the exact name "ExpiryStatus".
        changeSupport.firePropertyChange("ExpiryStatus", oldStatus, this.expiryStatus);
    }

    /**
     * Removes all listeners and releases the change support.
     */
    @Override
    public void removeExpired() {
        // Once the notifier is null, any later add/remove listener call or setExpiryStatus throws
        // NullPointerException.
        changeSupport.removeAllPropertyChangeListeners();
        changeSupport = null;
    }

    /**
     * Sets the zombie of this fill.
     *
     * @param zombie the zombie
     */
    @Override
    public void setZombie(Zombie zombie) {
        this.zombie = zombie;
    }

    public TestFill copy() {
        // The duplicate copies trade details and the trader account, but it gets neither fillId
        // nor zombie. It also gets its own fresh notifier with no listeners.
        TestFill fill = new TestFill();

        fill.buySell = this.getBuySell();
        fill.fillType = this.getFillType();
        fill.lots = this.getLots();
        fill.order = this.getOrder();
        fill.price = this.getPrice();
        fill.timeFilled = this.getTimeFilled();
        fill.timeHostReceived = this.getTimeHostReceived();
        fill.tradable = this.getTradable();
        fill.userName = this.getUserName();
        fill.traderAccount = this.getTraderAccount();
        // Going through the setter fires an "ExpiryStatus" change on the new fill's notifier,
        // which has no listeners yet.
        fill.setExpiryStatus( this.getExpiryStatus());

        return fill;
    }

    @Override
    public long getSequence() {
        // Test fills report no sequence, always 0.
        return 0;
    }

    @Override
    public long getOrderHistorySequence() {
        return 0;
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy(), so it never actually throws and never uses Object.clone.
		return copy();
	}
}
