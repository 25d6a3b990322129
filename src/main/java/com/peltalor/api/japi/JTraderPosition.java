/*
 * Models a trader account's position in one tradable, with margin, exposure and percentage figures
 * taken from the account's rating table or, for option positions, from JORMManager. If the owning
 * account has a rating table when the position is built, the position listens to the margin
 * manager under that table's key, and each margin event updates it and fires a change. Two nested
 * listeners turn start-of-day position messages into StartOfDayTrade fills and remove them again
 * on delete messages; registerListeners attaches both to a session. transferTo moves an order's
 * fills to another account and refreshes both accounts' tradable lists on the Swing event thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.StartOfDayTrade;
import com.peltalor.api.Price;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasPosition;
import com.peltalor.util.Preconditions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class JTraderPosition extends AbstractTraderPosition implements PropertyChangeListener {

    /**
     * These stay null when the account had no rating table at construction, and dispose
     * unsubscribes only if marginManager was set.
     */
    private JMarginManager marginManager = null;

    private String marginKey = null;

    /**
     * Creates a new position of a tradable for a trader account. When the account has a
     * rating table, the position listens to the margin manager for changes of that table.
     * @param tradable the tradable this position belongs to
     * @param traderAccount the trader account, must be a JTraderAccount
     */

    JTraderPosition(Tradable tradable, AbstractTradable2 traderAccount) {
        super(tradable, traderAccount);

        // The check runs after the superclass constructor, and the later getPriceable casts rely
        // on it.
        Preconditions.checkArgument(traderAccount instanceof JTraderAccount,
                "JTraderPosition requires a JTraderAccount");

        final RatingEntry rating = getPriceable().getRatingTable();
        if (rating != null) {
            if (tradable instanceof JTradable) {
                marginManager = ((JTradable) tradable).getSession().getDataSource().getMarginManager();

            } else if (tradable instanceof RemotePrismStrategy) {
                marginManager = ((RemotePrismStrategy) tradable).getSession().getDataSource().getMarginManager();
            }
            // The margin subscription is keyed by the table's exchange code; dispose removes it
            // with the same key.
            marginKey = rating.getExchangeCode();
            marginManager.addPropertyChangeListener(marginKey, this);
        }
    }

    /**
     * @return the account who owns this position
     */

    @Override
    public JTraderAccount getPriceable() {
        return (JTraderAccount) super.getPriceable();
    }

    /**
     * Gets the expiry status of this object for our position we are always valid
     * @return the expiry status
     */

    @Override
    public ExpiryStatus getExpiryStatus() {
        // Always VALID, so JTraderAccount.getOrCreatePosition never replaces a plain
        // JTraderPosition.
        return ExpiryStatus.VALID;
    }

  /**
   * Calculates the largest absolute exposure after adding the given lots
   * @param delta lots to add, positive as bought and negative as sold
   * @return the largest absolute number of lots
   */

    public int getMaxExposure(int delta) {
        // Example: bought 10 and sold 4 give net 6. With 2 active and 3 closed, a delta of -5
        // raises the sell count to 8, and the result is max(|6 + 2|, |6 - 8|) = 8. A delta of 0
        // takes the else branch but subtracts nothing.
        final int net = boughtLots - soldLots;
        int buyCount = getActiveCount();
        int sellCount = getClosedCount();

        if (delta > 0) {
            buyCount += delta;
        } else {
            sellCount -= delta;
        }

        return Math.max(Math.abs(net + buyCount), Math.abs(net - sellCount));
    }

    /**
     * Recomputes the unrealized value when the account has a rating table
     */

    @Override
    public void onUpdate() {
        // With no rating table, futureRealizedPnl keeps its previous value, even for option
        // positions.
        if (((JTraderAccount) traderAccount).getRatingTable() == null) {
            return;
        }
        futureRealizedPnl = computeTotalUnrealizedPnl();
    }

    /**
     * return the proportion of the accounts value committed to our position
     * @return the current margin
     */

    @Override
    public double getMidPrice() {
        double result = 0.0;

        final JTraderAccount account = getPriceable();
        final double base = account.getScale() + account.getValue();

        // Example: a stored 50 with cash 900 and value 100 gives 50 * 100 / 1000 = 5. A zero base
        // returns 0 instead of dividing.
        if (base != 0.0) {
            result = (futureRealizedPnl * 100.0) / base;
        }

        // Adding 0.0 turns a negative zero into positive zero.
        return (result + 0.0);
    }

    /**
     * @return the unrealized pl of our position
     */

    @Override
    public double getTotalPnl() {
        // Computes afresh without storing the result, unlike computeUnrealizedPnl, which saves it
        // in futureRealizedPnl first.
        return computeTotalUnrealizedPnl();
    }

    /**
     * Computes the PNL for this position
     * @return the unrealized pl of our position
     */

    public double computeUnrealizedPnl() {
        onUpdate();
        return futureRealizedPnl;
    }

    /**
     * @return the value multiplied by the tradable's theoretical value, or unchanged
     * when the commodity's currency is missing
     */

    @Override
    protected double calculateValue(double value) {
        // The commodity must be a JCommodity for this cast. Example: a value of 3 with a
        // theoretical value of 25 gives 75; without a currency, the 3 is returned unchanged.
        if (((JCommodity) tradable.getCommodity2()).getCurrency() == null) {
            logger.error("Could not find currency '" + tradable.getCommodity2().getSymbol() + "'");
            return value;
        }

        return (value * tradable.getTheoreticalValue());
    }

    /**
     * @return the value of the position as a percentage of the account's cash in the commodity's currency
     */

    @Override
    public double getAskPrice() {
        final JTraderAccount trader = getPriceable();

        double optionMargin = 0.0;
        double div = 0.0;

        // Example: cash 1000 at a currency rate of 2 gives 2000, and a bid price of 100 on a
        // non-option position then yields 100 / 2000 * 100 = 5.
        final double borrowed = trader.getScale() * tradable.getCommodity2().getPriceValue();

        if (isOptionPosition()) {
            JORMManager manager = new JORMManager();
            // The option margin is scaled by the same currency rate, so it is in the same units as
            // borrowed.
            optionMargin = manager.calculateOptionMargin(
                    tradable, getPriceable(), 0, null, false) * tradable.getCommodity2().getPriceValue();
        }

        double profit = 0.0;
        // Option positions whose buy count exceeds their open count use netValue instead of the
        // bid price.
        if (isOptionPosition() && (getBuyCount() > getOpenCount())) {
            profit = netValue + optionMargin;
        } else {
            profit = getBidPrice() + optionMargin;
        }

        // When borrowed is zero, optionRealizedPnl keeps its previous value rather than being
        // reset.
        if (borrowed != 0.0) {
            optionRealizedPnl = (profit / borrowed) * 100.0;
        }

        return (optionRealizedPnl + 0.0);
    }

    /**
     * @return the option margin for option positions, else the rating table's charge
     * for the maximum exposure
     */

    public double computeTotalUnrealizedPnl() {
        // Option positions use JORMManager even without a rating table. Other positions are
        // charged by the table for their current maximum exposure, and get 0 when there is no
        // table.
        double result = 0.0;
        final JTraderAccount account = (JTraderAccount) traderAccount;
        if (isOptionPosition()) {
            JORMManager manager = new JORMManager();
            result = manager.calculateOptionMargin(tradable, account, 0, null, true);

        } else if (account.getRatingTable() != null) {
            final int exposure = getMaxExposure(0);
            result = account.getRatingTable().calculateCharge(tradable, exposure,
                    getPriceable());
        }
        return (result + 0.0);
    }

    @Override
    protected boolean isOptionPosition() {
        // Tradables that are neither JTradables nor remote strategies fail this cast.
        return JORMManager.isOptionOrmApplicable(
                (tradable instanceof RemotePrismStrategy) ? ((RemotePrismStrategy) tradable).getSession()
                        : ((JTradable) tradable).getSession(), getTradable2());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from the margin manager mean the rating table changed, so the position updates
        // and notifies its own listeners. Other events go to the superclass.
        if (evt.getSource() instanceof JMarginManager) {
            update();
            fireChanged();
        } else {
            super.propertyChange(evt);
        }
    }

    @Override
    protected void recalculate() {
        super.recalculate();
        update();
    }

    /**
     * Applies start-of-day position add and update messages that arrive on the session's current
     * connection.
     */
    private static class OpenPositionListener implements Lifecycle, ObjectListener<StasPosition> {

        private JSession session;

        public OpenPositionListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasPosition object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }

            final String exchange = object.getExchange();
            // While the exchange has an active session, the message is handed to addEosEvent along
            // with this listener instead of being applied now.
            if (session.hasActiveSession(exchange)) {
                session.addEosEvent(exchange, this, object);
            } else {
                final JRefDataManager manager = session.getDataSource();

                final String contract = object.getInstrumentKey();
                JTradable tradable = (JTradable) manager.getTradable(contract);
                JTraderAccount account = manager.getAccount(object.getTradeAccount());

                if ((tradable == null) || (account == null)) {
                    logger.error("Could not map SOD (Start Of Day) Position");
                } else {
                    final Price p = tradable.getPriceBook().getPriceFor(object.getProduct());
                    final JTraderPosition position = tradable.getPositionFor(account);

                    // ignore SOD inserts whose long and short positions are both zero
                    if ((position.getOpenAdjustment() == null)) {
                        if ((object.getPositionLimit() == 0)
                                && (object.getPositionQuantity() == 0)
                                && (position.getBuyCount() == 0)
                                && (position.getOpenCount() == 0)) {
                            logger.warn("SOD position insert is ignored as long and short positions are both zero "
                                    + contract);
                            return;
                        }
                    }

                    StartOfDayTrade sod = new StartOfDayTrade(tradable, account, object.getPositionLimit(),
                            object.getPositionQuantity(), p, object.getTradeDateTime(),
                            object.getTradeDate());

                    tradable.addStartOfDay(sod);
                    session.onFillUpdate((Fill2) sod);

                    // The message's opening rate is stored on the position only after the fill has
                    // been added and reported.
                    position.optionValue = object.getOpeningRate();
                }
            }
        }

        @Override
        public void start() {
            StasPosition.MESSAGE_HANDLER_SOD.addListener(this);
            StasPosition.MESSAGE_HANDLER_SOD_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StasPosition.MESSAGE_HANDLER_SOD.removeListener(this);
            StasPosition.MESSAGE_HANDLER_SOD_UPD.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Handles start-of-day delete messages that arrive on the session's current connection.
     */
    private static class OpenPositionDeleteListener implements Lifecycle, ObjectListener<StasPosition> {

        private JSession session;

        public OpenPositionDeleteListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasPosition object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }

            final JRefDataManager manager = session.getDataSource();

            JTradable tradable = (JTradable) manager.getTradable(object.getInstrumentKey());
            JTraderAccount account = manager.getAccount(object.getTradeAccount());

            if ((tradable == null) || (account == null)) {
                logger.error("Could not map SOD (Start of Day) position");
            } else {
                final JTraderPosition position = tradable.getPositionFor(account);

                if (session.isReadOnly() && (position != null)
                        && ((position.getBuyCount() - position.getOpenCount()) == 0)) {
                    // the position is flat: remove all of its adjustments
                    ListModel model = tradable.getBookModel(account);
                    // Walking from the last index keeps the remaining indices valid if each
                    // removal shrinks the model. Refreshing after each removal drops the tradable
                    // from the account's list once no fills are left.
                    for (int i = model.getSize() - 1; i >= 0; i--) {
                        position.removeAdjustment((Fill2) model.getElementAt(i));
                        position.getPriceable().refreshTradable(position);
                    }

                } else {
                    final ListModel model = tradable.getBookModel(account);
                    for (int i = 0; i < model.getSize(); i++) {
                        final Fill2 fill = (Fill2) model.getElementAt(i);

                        if (fill instanceof StartOfDayTrade) {
                            final StartOfDayTrade sod = (StartOfDayTrade) fill;

                            tradable.removeStartOfDay(sod);
                            session.onStartOfDayTrade(sod);
                            // break stops at the first StartOfDayTrade found, so one delete
                            // message removes at most one.
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void start() {
            StasPosition.MESSAGE_HANDLER_SOD_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StasPosition.MESSAGE_HANDLER_SOD_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    @Override
    protected void transferTo(final AbstractTradable2 traderAccount, final Order order) {
        super.transferTo(traderAccount, order);
        // Each JFill of the order is pointed at the target account after the superclass transfer.
        if (traderAccount instanceof JTraderAccount) {
            final JTraderAccount account = (JTraderAccount) traderAccount;
            final ListModel model = order.getFills();
            for (int i = 0, n = model.getSize(); i < n; i++) {
                if (model.getElementAt(i) instanceof JFill) {
                    ((JFill) model.getElementAt(i)).setAccount(account);
                }
            }
        }

        // The account tradable lists are DefaultListModels that fire Swing list events, so they
        // are changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final JTraderAccount old = getPriceable();
                if (old instanceof JTraderAccount) {
                    old.refreshTradable(JTraderPosition.this);
                }
                if (traderAccount instanceof JTraderAccount) {
                    final AbstractTraderPosition position = (AbstractTraderPosition) order.getTradable()
                            .getBookView(traderAccount);
                    ((JTraderAccount) traderAccount).addPosition(position);
                }
                final Tradable mine = order.getTradable();
                // For a strategy, each sub-tradable's position is refreshed on both the target
                // account and the account from getPriceable.
                if (mine instanceof Strategy) {
                    for (Tradable sub : ((Strategy) mine).getSubObjects()) {
                        final AbstractTraderPosition position = (AbstractTraderPosition)
                                sub.getBookView(traderAccount);
                        final AbstractTraderPosition oldPosition = (AbstractTraderPosition)
                                sub.getBookView(old);
                        ((JTraderAccount) traderAccount).refreshTradable(position);
                        old.refreshTradable(oldPosition);
                    }
                }
            }
        });
    }

    static void registerListeners(JSession session) {
        session.addEventHandler(new OpenPositionListener(session));
        session.addEventHandler(new OpenPositionDeleteListener(session));
    }

    @Override
    public void dispose() {
        // Listeners are removed first, so the removals below reach no one. The account then drops
        // this position before its adjustments are cleared.
        removeAllPropertyChangeListeners();
        getPriceable().removePosition(this);

        if (marginManager != null) {
            marginManager.removePropertyChangeListener(marginKey, this);
        }

        // Adjustments are copied to a list before removal because removeAdjustment changes the
        // adjustments model being walked. Expired ones that are ExpiryDelegates get removeExpired
        // before they are removed.
        List<Fill2> list = new ArrayList<Fill2>();
        for (int i = 0, n = adjustments.getSize(); i < n; i++) {
            Fill2 adjustment = (Fill2) adjustments.getElementAt(i);

            if ((adjustment.getExpiryStatus() == ExpiryStatus.EXPIRED) && (adjustment instanceof ExpiryDelegate)) {
                ((ExpiryDelegate) adjustment).removeExpired();
            }
            list.add(adjustment);
        }

        for (Fill2 adjustment : list) {
            removeAdjustment(adjustment);
        }

        super.dispose();
    }

    @Override
    public String toString() {
        // Example output: "[acct - Name x (3B,1S)]", where the counts come from getBuyCount and
        // getOpenCount.
        return String.format("[%s - %s x (%sB,%sS)]", getPriceable().toString(), getTradable2().getFullDisplayName(),
                getBuyCount(), getOpenCount());
    }
}
