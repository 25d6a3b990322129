/*
 * Prices a prism strategy within one session and passes each new price calculation on to its
 * tracked orders. Positions are created lazily, one per trader account, and cached. Order tracking
 * accepts only orders in state 3 and registers a state listener, which drops each order once it
 * completes. Errors and warnings blank the top-of-book prices and notify price listeners, while
 * several market-facing calls are empty or return null or false.
 */
package com.peltalor.api.prism;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Side;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.CounterpartyOrderListener;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.common.CounterpartyOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ClientPrismStrategy extends AbstractPrismStrategy {
    /**
     * Filled on demand by getTraderPosition; removeBookSubscriber reads it without creating
     * entries.
     */
    private HashMap<TraderAccount, ClientPrismTraderPosition> positions = new HashMap<TraderAccount, ClientPrismTraderPosition>();
    /**
     * Holds only PrismOrder and ClientPrismOrder instances, since trackOrder and addWorkingOrder
     * are the only places that add to it. Each add, remove and iteration locks on the list itself.
     */
    private final ArrayList<Order> prismWorkingOrders = new ArrayList<Order>();
    private final PrismOrderListener prismOrderListener = new PrismOrderListener();

    private static final Logger logger = Logger.getLogger(ClientPrismStrategy.class);
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    /**
     * Both arguments are checked before anything is stored, so a null fails with
     * NullPointerException and no strategy is built.
     */
    public ClientPrismStrategy(PrismSpecification spec, Session session)
    throws NullPointerException {
        if (spec == null || session == null) {
            throw new NullPointerException();
        }

        this.session = session;
        session.getOrderManager();
        createStrategy(spec);
    }

    /**
     * Returns the live leg list rather than a copy, so the caller's changes reach the strategy.
     */
    ArrayList<PrismStrategyLeg> getAllLegs() {
        return allLegs;
    }

    public BuyingPower getBuyingPower(TraderAccount traderAccount) {
        return null;
    }


    public void updatePrices(Price[] prices) {
    // not implemented
    }

    public void setBlockTrade(BlockTradeVolume blockTradeVolume, BlockTradeVolume.Type efp) {
    // not implemented
    }

    /**
     * A null account gives null. Otherwise the first call for an account builds a position over
     * this strategy, and later calls return that same object.
     */
    @Override
    public com.peltalor.api.Position getTraderPosition(TraderAccount traderAccount) {
        if (traderAccount == null) {
            return null;
        }

        ClientPrismTraderPosition position = positions.get(traderAccount);
        if (position == null) {
            position = new ClientPrismTraderPosition(this, traderAccount);
            positions.put(traderAccount, position);
        }

        return position;
    }

    /**
     * True unless ticks per point is a power of ten from 1 to 100000000. For example, 100 gives
     * false and 32 gives true; 0 also gives true.
     */
    public boolean isFractional() {
        int tpp = getTicksPerPoint();
        return tpp != 1 && tpp != 10 && tpp != 100 && tpp != 1000 && tpp != 10000 &&
        tpp != 100000 && tpp != 1000000 && tpp != 10000000 &&
        tpp != 100000000;
    }

    /**
     * Creates the account's position if needed, so the listener always has a position to attach
     * to.
     */
    public void addBookSubscriber(AbstractTradable2 traderAccount,
            PositionEventListener l) {
        if (traderAccount == null) {
            return;
        }
        ClientPrismTraderPosition pos = (ClientPrismTraderPosition) getTraderPosition(traderAccount);
        if (pos != null) {
            pos.addPositionListener(l);
        }
    }

    /**
     * Unlike addBookSubscriber, this never creates a position; an account without one is ignored.
     */
    public void removeBookSubscriber(AbstractTradable2 traderAccount,
            PositionEventListener l) {
        if (traderAccount == null) {
            return;
        }
        ClientPrismTraderPosition pos = positions.get(traderAccount);
        if (pos != null) {
            pos.removePositionListener(l);
        }
    }

    public void addPriceMessageListener(PriceMessageListener l) {
    // not implemented
    }

    public void removePriceMessageListener(PriceMessageListener l) {
    // not implemented
    }

    @Override
    public void onNewPriceCalculation(PrismPriceHolder[] legPrices,
            PrismPriceHolder myPrices) {

        // The message is built only when debug logging is on, and a null result means there is
        // nothing to log.
        StringBuilder stringBuilder = createLogMessage(legPrices, myPrices, logger.isDebugEnabled());

        if( stringBuilder!=null ) {
            logger.debug(stringBuilder.toString());
        }

        // Price listeners are told first. Each tracked order then receives the strategy price and
        // the leg prices while the list lock is held.
        firePriceUpdate();
        synchronized (prismWorkingOrders) {
            for (Order order : prismWorkingOrders) {
                // Anything that is not a PrismOrder must be a ClientPrismOrder, the only other
                // type added to the list. The two use different update methods.
                if (order instanceof PrismOrder) {
                    ((PrismOrder) order).updatePrices(myPrices, legPrices);
                } else {
                    ((ClientPrismOrder) order).newPrices(myPrices, legPrices);
                }
            }
        }
    }

    @Override
    public void reportError(String message, Exception exception) {
        logger.error(message, exception);

        blankPrices();
    }

    public void reportWarning(String message) {
        logger.warn(getFullDisplayName() + ":" + message);
        blankPrices();
    }

    /**
     * Clears only the best level of bid and offer depth plus the last traded price, then notifies
     * listeners so they see the blanked state.
     */
    private void blankPrices() {
        bidDepth[0] = null;
        offerDepth[0] = null;
        lastTraded = null;
        firePriceUpdate();
    }

    @Override
    public boolean hasCategory(Strategy.StrategyCategory sc) {
        return false;
    }

    @Override
    public void setDepthLevel(int depthLevel) {
        // The calculator may still be null, in which case the depth is only stored.
        if (calculator != null) {
            calculator.setStrategyDomDepth(depthLevel);
        }

        this.depthLevel = depthLevel;
    }

    public void setLastRFQVolume(RFQ.Type type, RFQ.Side side, int volume, Date changeTime) {
    // not implemented
    }

    /**
     * Orders not in state 3 when added are never tracked and never receive price updates. Tracked
     * orders stay listed until their state listener sees completion.
     */
    void addWorkingOrder(ClientPrismOrder order) {
        if (order.getOrderInfo().getOrderState() == 3) {
            order.addPropertyChangeListener("state", prismOrderListener);
            synchronized (prismWorkingOrders) {
                prismWorkingOrders.add(order);
            }
        }
    }

    void trackOrder(PrismOrder order) {
        // Only working orders are tracked
        if (order.getOrderInfo().getOrderState() == 3) {
            order.addPropertyChangeListener("state", prismOrderListener);
            synchronized (prismWorkingOrders) {
                prismWorkingOrders.add(order);
            }
        }
    }

    /**
     * Scales raw volume by the principal ratio over the shadow ratio, multiplying first and then
     * using integer division. For 10 lots with ratios 2 and 3, the result is 20 / 3 = 6. A shadow
     * ratio of 0 throws ArithmeticException.
     */
    private int getWeightedAvailableVolumeOnShadow(
            PrismStrategyLeg principalLeg, PrismStrategyLeg shadowLeg,
            int rawAvailableVolume) {
        int pr = principalLeg.getVolumeRatio();
        int sr = shadowLeg.getVolumeRatio();
        return rawAvailableVolume * pr / sr;
    }

    @Override
    public boolean areThereWorkingOrders() {
        return !prismWorkingOrders.isEmpty();
    }

    /**
     * A null listener holder counts as no listeners.
     */
    protected boolean areTherePriceListeners() {
        if (listeners != null) {
            return listeners.getListenerCount() != 0;
        }
        return false;
    }

    public PrismPriceHolder[] getLegPriceSnapshot() {
        return calculator.getLegPriceSnapshot();
    }

    public PrismPriceHolder getPriceSnapshot() {
        return calculator.getPriceSnapshot();
    }

    @Override
    public boolean isPublic() {
        return false;
    }

    @Override
    public void setPublic(boolean isPublic){
    //not implemented
    };

    public CounterpartyOrder getCounterpartyOrder(Side buySell, int depth) {
        return null;
    }

    public void addCounterpartyOrderListener(CounterpartyOrderListener l) {

    }

    public void removeCounterpartyOrderListener(CounterpartyOrderListener l) {

    }

    /**
     * Reacts only to "state" changes. Once the order reports completed, the listener unregisters
     * itself from that order and removes the order from the tracked list.
     */
    class PrismOrderListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if ("state".equals(e.getPropertyName())) {
                Order order = (Order) e.getSource();
                if (order.getOrderInfo().isCompleted()) {
                    order.removePropertyChangeListener(this);
                    synchronized (prismWorkingOrders) {
                        prismWorkingOrders.remove(order);
                    }
                }
            }
        }

    }
}
