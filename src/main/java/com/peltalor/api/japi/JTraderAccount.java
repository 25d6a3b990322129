/*
 * Represents a trader account built from a StasTraderAccount message, and keeps its positions, its
 * list of tradables with fills, its cash level and its rating table name in step with later server
 * messages. The constructor attaches a TraderAccountUpdater to the session's "stasObjectProperty"
 * changes, and dispose detaches it. AccountUpdater creates or refreshes accounts as add and update
 * messages arrive, and AccountDelete marks them EXPIRED. Value, cost, commission and the
 * BuyingPower summary are derived on demand from the positions map, which is guarded by locking
 * the map itself.
 */
package com.peltalor.api.japi;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Position;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.japi.server.Permissions;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasTraderAccount;
import com.peltalor.util.Disposable;
import com.peltalor.util.Guid;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.config.Config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * An account in the japi framework.
 */

public class JTraderAccount extends AbstractTradable2 implements ExpiryDelegate, Disposable {

    /** our logger */

    private static final Logger logger = Logger.getLogger(JTraderAccount.class);

    /** positions for this account */

    private final Map<String, JTraderPosition> positions = Collections
            .synchronizedMap(new HashMap<String, JTraderPosition>());

    /** guid of the stas account */

    private final Guid lock;

    /** amount in account */

    private int cash = 0;

    /** tradables with fills on this account */

    private final DefaultListModel tradables = new DefaultListModel();

    /** session this account belongs to */

    private final JSession session;

    /** name of the rating table */

    private String rating;

    /** cached account summary */

    private BuyingPower summary;

    /** flag taken from the stas account */

    private boolean enabled;

    /** expiry status of the account */

    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

    /** zombie implementation, can be null */

    private ExpiryDelegate.Zombie zombie;

    /** the property change notifier, created on first use */

    private PropertyNotifier changeSupport;

    /** single user group name */

    public static final String SINGLE_USER_GROUP = "SINGLE_USER_GROUP_" + System.currentTimeMillis();

    /** responsible for updating us in response to a change */

    private final TraderAccountUpdater updater;

    /**
     * Copies the stas account's cash level, rating name, flag and routes, then registers the
     * account with the data source under its label. The updater stays subscribed until dispose
     * removes it, so an account that is not disposed keeps receiving stas updates.
     */
    protected JTraderAccount(StasTraderAccount stasAccount, JSession session) {
        super(stasAccount.getTradingAccount(), stasAccount.getAccountLabel(), stasAccount.getBackOfficeId(),
                stasAccount.isAccess(), stasAccount.getRouteList());
        this.session = session;
        updater = new TraderAccountUpdater(session, this);
        this.session.addPropertyListener("stasObjectProperty", updater);
        cash = stasAccount.getLevel();
        rating = stasAccount.getMarket();
        enabled = stasAccount.isFlagged();
        setBrokerOrderRoutes(stasAccount.getRoutes());
        lock = stasAccount.getGuid();
        session.getDataSource().register(stasAccount.getAccountLabel(), this);
    }

    /**
     * @return the sum of our positions bid values, each divided by its commodity's currency rate
     */

    @Override
    public double getValue() {
        // Iterating a Collections.synchronizedMap view needs the map's own lock; add, remove and
        // getOrCreatePosition take the same lock.
        synchronized (positions) {
            double sum = 0.0d;

            for (JTraderPosition position : positions.values()) {
                final double divisor = position.getTradable2().getCommodity2().getPriceValue();
                // Example: bid prices 200 and 50 with currency rates 2 and 0.5 give 100 + 100 =
                // 200. With a zero rate, double division yields an infinite or NaN term;
                // getZeroPositionNames reports those commodities.
                sum += position.getBidPrice() / divisor;
            }

            return sum;
        }
    }

    /**
     * @return the currency codes of the positions whose commodity has a zero currency rate
     */

    public Set<String> getZeroPositionNames() {
        // The TreeSet sorts the symbols and keeps one entry when several positions share a
        // commodity.
        Set set = new TreeSet<String>();
        for (JTraderPosition position: positions.values()) {
            if (position.getTradable2().getCommodity2().getPriceValue() == 0) {
                set.add(position.getTradable2().getCommodity2().getSymbol());
            }
        }

        return set;
    }

    /**
     * @return the charge of one lot of the tradable, 0 without a tradable or rating table
     */
    @Override
    public double getCost(Tradable tradable) {
        double charge = 0;
        if (tradable == null) {
            return charge;
        }
        // Charges exactly one lot through the rating table. Without a table the result stays 0, as
        // it does for a null tradable.
        RatingEntry ratingEntry = getRatingTable();
        if (ratingEntry != null) {
            charge = ratingEntry.calculateCharge(tradable, 1, this);
        }
        return charge;
    }

    /**
     * The cash level doubles as the scale: JTraderPosition.getMidPrice adds it to getValue, and
     * getAskPrice multiplies it by the currency rate.
     */
    @Override
    public int getScale() {
        return cash;
    }

    /**
     * Sets cash amount, and recalculates the summary.
     * @param state  amount of cash
     */

    @Override
    public void setState(int state) {
        // Only an actual change triggers recalculate, so a repeated identical level leaves the
        // summary as it was.
        if (cash != state) {
            cash = state;
            recalculate();
        }
    }

    /**
     * @return the recalculated account summary
     */

    @Override
    public BuyingPower getExchange() {
        // Recalculates on every call, so the result reflects the current positions even when cash
        // has not changed; summary only holds the last result.
        recalculate();
        return summary;
    }

    /**
     * Recalculates the summary of this account from the cash and the positions.
     */
    private void recalculate() {
        // pnl sums each position's computeUnrealizedPnl, which refreshes the position's stored
        // value through onUpdate before returning it.
        double pnl = 0.0;
        synchronized (positions) {
            for (JTraderPosition position : positions.values()) {
                pnl += position.computeUnrealizedPnl();
            }
        }
        double equity = cash + getValue();
        double pct = 0;
        double ratio = 1;
        // Example: cash 1000, value 200 and pnl 300 give equity 1200, pct 25, and ratio (-200 +
        // 300) / 1000 = 0.1, so the summary is (0, 25, 90, 10). Equity of 0 with positive cash
        // sets pct to 100 instead of dividing.
        if (cash > 0) {
            if (equity == 0 ) {
                pct = 100;
            } else {
                pct = (pnl * 100 / equity);
            }
            ratio = (-getValue() + pnl) / cash;
        }

        // With cash at zero or below, pct stays 0 and ratio stays 1, which gives (0, 0, 0, 100).
        summary = new BuyingPower(0, pct, 100 * (1 - ratio), 100 * ratio);
    }

    /**
     * Adds a position to our internal collection of positions, and lists its tradable
     * when the position has fills.
     * @param position  the position to add
     */

    void addPosition(Position position) {
        // Positions are keyed by exchange code, so a second position for the same code replaces
        // the first. The argument must be a JTraderPosition, or the cast fails.
        synchronized (positions) {
            positions.put(position.getTradable().getExchangeCode(), (JTraderPosition) position);
        }

        if (position.hasFills()) {
            final Tradable tradable = position.getTradable();

            // The contains check keeps each tradable in the list only once.
            if (!tradables.contains(tradable)) {
                tradables.addElement(tradable);
            }
        }
    }

    /**
     * Removes a position from our internal collection of positions.
     * @param position  the position to remove.
     */

    void removePosition(Position position) {
        synchronized (positions) {
            positions.remove(position.getTradable().getExchangeCode());
        }

        // The tradable leaves the list even if it had fills, because its position is no longer
        // held.
        tradables.removeElement(position.getTradable());
    }

    /**
     * Keeps the list in step with the position's fills: the tradable is dropped once the position
     * has none, and added once it has some. JTraderPosition calls this after fills move between
     * accounts.
     */
    void refreshTradable(Position position) {
        if (!position.hasFills()) {
            if (tradables.contains(position.getTradable())) {
                tradables.removeElement(position.getTradable());
            }
        } else if (!tradables.contains(position.getTradable())) {
            tradables.addElement(position.getTradable());
        }
    }

    /**
     * Returns the live model itself, so views see later adds and removals as list events.
     */
    public ListModel getTradables() {
        return tradables;
    }

    /**
     * Returns get session
     * @return session this account is associated with
     */

    public JSession getSession() {
        return session;
    }

  /**
   * @return the RatingEntry associated with this account
   */

    public RatingEntry getRatingTable() {
        // The rating name is resolved on every call, so a table that appears later is picked up;
        // callers treat null as "no rating table".
        return getSession().getDataSource().getMarginManager().getRatingException(rating);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(l);
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(name, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(name, l);
    }

    /**
     * Created lazily and shared by the listener methods and by setExpiryStatus, which fires
     * through it.
     */
    private PropertyNotifier getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyNotifier(this);
        }

        return changeSupport;
    }

    /**
     * @see com.peltalor.api.common.ExpiryDelegate#removeExpired()
     */

    @Override
    public void removeExpired() {
        // invokeLater defers removal from the data source to the Swing event thread, after the
        // current call has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                session.getDataSource().removeTraderAccount(JTraderAccount.this);
            }
        });
    }

    /**
     * @see com.peltalor.api.common.ExpiryDelegate#setZombie(com.peltalor.api.common.ExpiryDelegate.Zombie)
     */

    @Override
    public void setZombie(ExpiryDelegate.Zombie z) {
        this.zombie = z;
    }

    /**
     * @see com.peltalor.api.common.ExpiryDelegate#getExpiryStatus()
     */

    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    /**
     * @see com.peltalor.api.common.ExpiryDelegate#setExpiryStatus(ExpiryStatus)
     */

    @Override
    public void setExpiryStatus(ExpiryStatus gtStatus) {
        // Re-setting the current status does nothing, and PURGED is final: once it is reached,
        // every later status is ignored.
        if (this.expiryStatus == gtStatus || this.expiryStatus == ExpiryStatus.PURGED) {
            return;
        }

        ExpiryStatus previousStatus = this.expiryStatus;
        this.expiryStatus = gtStatus;

        if (gtStatus == ExpiryStatus.EXPIRED) {
            // Only the move to EXPIRED registers this account with the session as an expiry
            // listener.
            this.session.addExpiryListener(this);
        }

        // Listeners of "ExpiryStatus" receive both the previous and the new status.
        getChangeSupport().firePropertyChange("ExpiryStatus", previousStatus, expiryStatus);
    }


    /**
     * The name is kept from this account; label, back-office id, access, cash and flag come from
     * the message. Routes set in the constructor are not touched.
     */
    private void update(StasTraderAccount account) {

        initialize(getName(), account.getAccountLabel(), account.getBackOfficeId(), account.isAccess());
        cash = account.getLevel();

        String market = account.getMarket();
        // The new rating name is taken unless it has no table while the current one has. Example:
        // current "A" resolves and new "B" does not, so "A" stays and an error is logged. If
        // neither resolves, "B" is accepted.
        if (getSession().getDataSource().getMarginManager().getRatingException(market) == null
                && getSession().getDataSource().getMarginManager().getRatingException(rating) != null)
        {
            logger.error("New rating " + market + " is ignored for account "
                    + getName() + " since it is not available.");
        } else {
            rating = market;
        }
        enabled = account.isFlagged();
    }

    static void registerListeners(JSession session) {
        session.addEventHandler(new AccountUpdater(session));
        session.addEventHandler(new AccountDelete(session));
    }

    /**
     * The lookup and the put run under one map lock, so concurrent callers for the same exchange
     * code get the same position. A missing position, or one that is EXPIRED or PURGED, is
     * replaced. JTraderPosition itself always reports VALID, so only subclasses that override
     * getExpiryStatus can be replaced. Read-only sessions get JPurgeableTraderPosition.
     */
    JTraderPosition getOrCreatePosition(Tradable tradable) {
        final String key = tradable.getExchangeCode();
        synchronized (positions) {
            JTraderPosition result = positions.get(key);
            if ((result == null)
                    || (result.getExpiryStatus() == ExpiryStatus.EXPIRED)
                    || (result.getExpiryStatus() == ExpiryStatus.PURGED))
            {
                if (session.isReadOnly()) {
                    result = new JPurgeableTraderPosition(tradable, this);
                } else {
                    result = new JTraderPosition(tradable, this);
                }
                positions.put(key, result);
            }
            return result;
        }
    }

    /**
     * @return the positions in our account
     */

    public Map<String,JTraderPosition> getPositions() {
        // This is the live synchronized map, so callers that iterate it must hold its lock, as
        // getValue does.
        return positions;
    }

    /**
     * @return true if the session user is the system user, or if the super class reports true
     * and the rating table, when one is named, is available
     */
    @Override
    public boolean isHidden() {
        // hidden needs the superclass to agree and the rating name to be null or to resolve. A
        // session user equal to the system user, ignoring case, always gets true.
        boolean hidden = super.isHidden() && ((rating==null) || (getRatingTable() != null));
        return Config.getSystemUser().equalsIgnoreCase(session.getUserName2())
                || hidden;
    }

    /**
     * Adds up one margin figure per position. Positions where option ORM applies use JORMManager's
     * option margin. The others use the rating table's charge for their largest exposure with no
     * added lots, and add nothing when there is no table.
     */
    @Override
    public double getCommission() {
        double charge = 0;
        JORMManager manager = new JORMManager();

        synchronized(positions) {
            for (Position pos : positions.values()) {
                if (pos instanceof JTraderPosition) {
                    Tradable tradable = pos.getTradable();
                    if (JORMManager.isOptionOrmApplicable(session, tradable)) {
                        charge += manager.calculateOptionMargin(tradable, this, 0, null, true);
                    } else {
                        RatingEntry ratingEntry = getRatingTable();
                        if (ratingEntry != null) {
                            JTraderPosition traderPos = (JTraderPosition) pos;
                            int exposure = traderPos.getMaxExposure(0);
                            charge += ratingEntry.calculateCharge(traderPos.getTradable2(), exposure, this);
                        }
                    }
                }
            }
        }
        return charge;
    }

    @Override
    public void dispose() {
        // The summary is dropped; a later getExchange rebuilds it from the now empty positions.
        // Removing the updater stops further stas updates to this account.
        tradables.clear();
        positions.clear();
        summary = null;
        session.removePropertyListener("stasObjectProperty", updater);
    }

    /**
     * Narrows session property changes down to StasTraderAccount values whose trading account
     * equals this account's name, and passes those to update.
     */
    private static class TraderAccountUpdater implements PropertyChangeListener {

        private final JSession session;
        private final JTraderAccount account;

        TraderAccountUpdater(JSession session, JTraderAccount account) {
            this.session = session;
            this.account = account;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("stasObjectProperty".equals(evt.getPropertyName())) {
                Object newValue = evt.getNewValue();
                if (newValue instanceof StasTraderAccount) {
                    StasTraderAccount account = (StasTraderAccount) newValue;
                    if (this.account.getName().equals(account.getTradingAccount())) {
                        this.account.update(account);
                    }
                }
            }
        }
    }

    /**
     * Handles add and update messages. A trading account unknown to the data source gets a new
     * JTraderAccount; an existing one is updated in place. Either way the account and the session
     * user are then added to the single-user permission group.
     */
    private static class AccountUpdater implements Lifecycle, ObjectListener<StasTraderAccount> {

        private final JSession session;

        AccountUpdater(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasTraderAccount object, StasConnection connection) {
            // Messages arriving on any connection other than the session's current one are
            // dropped; the check compares identity.
            if (connection != getConnection()) {
                return;
            }
            final JTraderAccount existingAccount = session.getDataSource().getAccount(object.getTradingAccount());
            if (existingAccount == null) {
                session.getDataSource().addTraderAccount(new JTraderAccount(object, session));
            } else {
                existingAccount.update(object);
            }
            // SINGLE_USER_GROUP ends in the time when the class was loaded, so the group name
            // differs from one run to the next.
            Permissions.getInstance().addGroupTraderAccount(SINGLE_USER_GROUP, object.getTradingAccount());
            Permissions.getInstance().addUserGroup(SINGLE_USER_GROUP, session.getUserName2());
        }

        @Override
        public void start() {
            // Listens to both the add and the update handler; stop must remove from the same two.
            StasTraderAccount.MESSAGE_HANDLER.addListener(this);
            StasTraderAccount.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StasTraderAccount.MESSAGE_HANDLER.removeListener(this);
            StasTraderAccount.MESSAGE_HANDLER_UPD.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * A delete message does not remove the account. It marks the account EXPIRED, which registers
     * it for expiry handling; removal itself happens in removeExpired.
     */
    private static class AccountDelete implements Lifecycle, ObjectListener<StasTraderAccount> {

        private final JSession session;

        AccountDelete(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasTraderAccount object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }
            final JTraderAccount existingAccount = session.getDataSource().getAccount(object.getTradingAccount());
            if (existingAccount != null) {
                existingAccount.setExpiryStatus(ExpiryStatus.EXPIRED);
            }
        }

        @Override
        public void start() {
            StasTraderAccount.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StasTraderAccount.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }
}
