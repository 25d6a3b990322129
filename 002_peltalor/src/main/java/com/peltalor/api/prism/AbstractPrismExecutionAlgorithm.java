/*
 * Base for execution algorithms that keep a principal order priced against its shadow legs.
 * selectCappedPriceItem combines the order price with each shadow leg's best price into one price
 * for the parent leg, and caps the volume at the thinnest leg. submitOrder then amends the
 * principal to that price and volume, or to zero lots when the algorithm is suspended, a leg has
 * no price or the order is separated. An inner listener on the template's hot-zone monitor reruns
 * submitOrder for every strategy leg on each "HZ" change, and dispose detaches it.
 */
package com.peltalor.api.prism;

import com.peltalor.api.CompositeSpec;
import com.peltalor.api.LegSpec;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.prism.PrismPriceHolder.PriceItem;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractPrismExecutionAlgorithm implements PrismExecutionAlgorithm {
    protected ClientPrismStrategy strategy;

    protected Session session;

    protected PrismOrder order;

    /**
     * Starts true, but start() sets it to false; while it is false, submitOrder amends principals
     * to zero lots.
     */
    private boolean active = true;

    private HotzoneListener hotzoneListener;

    public AbstractPrismExecutionAlgorithm(Session session, PrismOrder order) {
        this.session = session;
        this.order = order;
        strategy = order.getStrategy();

        // Registers on the template's hot-zone monitor as soon as the algorithm is built, so
        // dispose must be called to detach it.
        hotzoneListener = new HotzoneListener(order.getTemplate());
    }

    /**
     * 
     * @see com.peltalor.api.prism.PrismExecutionAlgorithm#dispose()
     */
    @Override
    public void dispose() {
        hotzoneListener.dispose();

    }

    @Override
    public void start() {
        active = false;
        order.getStrategyListener().addAlgorithm(this);
    }

    @Override
    public boolean isSuspended() {
        return !active;
    }

    /**
     * Considers all shadow legs and returns the capped volume and price for the
     * parent leg, or null if any leg has no price.
     */
    @Override
    public PriceItem selectCappedPriceItem(PrismStrategyOrder parentOrder, PrismPriceHolder[] legPrices) {
        PrismStrategyLeg parentLeg = parentOrder.getLeg();
        // Starts from the order price, negated when the parent leg sells and divided by the parent
        // price ratio; e.g. a buy parent with ratio 2 and order price 100 starts at 50.
        double price = (parentLeg.getBuySell() == Side.SELL ? -1 : 1) * getOrderPrice()
                / parentLeg.getPriceRatio();

        PrismPrincipalLeg mainOrder = parentOrder.getMainOrder();
        // Without a principal, the cap is the parent leg's share of the whole order; with one, it
        // is the principal's remaining lots.
        int qtyCap = parentLeg.getVolumeRatio() * order.getOrderDetails().getLots();
        if (mainOrder != null) {
            qtyCap = mainOrder.getRemainingLots();
        }

        for (LegSpec legSpec : parentOrder.getLegs()) {
            ShadowLeg leg = (ShadowLeg) legSpec;
            PrismStrategyLeg prismStrategyLeg = leg.getLeg();
            Side buySell = prismStrategyLeg.getBuySell();
            // For a sell order, each shadow leg is priced on the side opposite its own buy/sell.
            if (order.getSide() == Side.SELL) {
                buySell = buySell.opposite();
            }
            PriceItem priceItem = selectPriceItem(parentOrder, legPrices[prismStrategyLeg.getLegNumber()],
                    buySell, prismStrategyLeg);
            if ((priceItem == null) || (priceItem.volume == 0)) {
                // No prices available at this point, don't place an order for this leg
                return null;
            } else {
                // A shadow leg on the same side as the parent subtracts its weighted price and one
                // on the opposite side adds it; e.g. a buy parent with ratio 1 at 100 and a buy
                // shadow leg with ratio 1 priced 40 gives 60, while a sell shadow leg gives 140.
                price += (-1)
                        * (prismStrategyLeg.getBuySell() == parentLeg.getBuySell() ? 1 : -1)
                        * prismStrategyLeg.getPriceRatio() * priceItem.price
                        / parentLeg.getPriceRatio();

                // Leg volume is scaled by the parent volume ratio and the smallest value wins;
                // e.g. cap 10, leg volume 3 and ratio 2 give 6.
                int adjustedQty = priceItem.volume * parentLeg.getVolumeRatio();
                if (adjustedQty < qtyCap) {
                    qtyCap = adjustedQty;
                }
            }
        }

        return new PriceItem(qtyCap, price);
    }

    private double getOrderPrice() {
        return order.getOrderDetails().getPrice().getValue();
    }

    @Override
    public boolean submitOrder(PrismStrategyOrder parentOrder) throws OrderException {
        // A separator order whose template is not tradable always takes the zero-lot branch below.
        boolean separated = order.getOrder().getSeparator() && !order.getTemplate().getTradable();
        PrismPrincipalLeg mainOrder = parentOrder.getMainOrder();
        // A missing or completed principal is never amended.
        if (mainOrder == null || mainOrder.getPrincipalDetails().isCompleted()) {
            return false;
        }

        PrismStrategyLeg parentLeg = parentOrder.getLeg();
        PriceItem priceItem = selectCappedPriceItem(parentOrder, order.getLegPrices());

        if (active && (priceItem != null) && !separated) {
            // The combined price is rounded by the parent tradable's status, using the parent
            // order's rounding preference for that leg.
            Price normalPrice = parentLeg
                    .getTradable()
                    .getStatus()
                    .roundPrice(priceItem.price, parentOrder.getRoundingPreference(parentLeg));
            return mainOrder.amendPrincipal(priceItem.volume, normalPrice);
        } else {
            // Otherwise amend the principal to zero lots at its current price
            return mainOrder.amendPrincipal(0, mainOrder.getPrincipalDetails().getPrice());
        }
    }

    private void logMessage(String logType, String message) {
        Audit.logMessages(order.getOrderDetails().getPATSId(), logType, message);
    }

    /**
     * Work out the principal volume in relation to the parent leg volume.
     */
    protected int calculateVolume(int principalVolume, PrismStrategyLeg principalLeg, int parentLegVol) {
        int totalLots = order.getOrderDetails().getLots();
        // A zero parent volume with any positive principal volume maps to the whole order.
        if (parentLegVol == 0 && principalVolume > 0) {
            return totalLots;
        }
        // Otherwise the principal volume is divided by the leg's volume ratio times the parent
        // volume, rounded per the leg and capped at total lots; e.g. 9 lots, ratio 3 and parent 1
        // give 3.
        double volume = (double) principalVolume / (principalLeg.getVolumeRatio() * parentLegVol);
        return Math.min(totalLots, getVolumeRounding(principalLeg).round(volume));
    }

    /**
     * Subclasses can override this to round differently; by default the leg's own rounding
     * preference is used.
     */
    protected PrismConstants.VolumeRounding getVolumeRounding(PrismStrategyLeg parentLeg) {
        return parentLeg.getRoundingPreference();
    }

    private class HotzoneListener implements Disposable, PropertyChangeListener {
        private HotZoneMonitor distance;

        public HotzoneListener(HotZoneMonitor distance) {
            super();

            this.distance = distance;
            distance.addPropertyChangeListener("HZ", this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any hot-zone change re-evaluates every strategy leg; an OrderException on one leg is
            // audited and the loop carries on with the rest.
            for (CompositeSpec spec : order.getStrategyLegs()) {
                PrismStrategyOrder parentOrder = (PrismStrategyOrder) spec;

                try {
                    submitOrder(parentOrder);
                } catch (OrderException e) {
                    logMessage("Error     ", "Could not handle change in zone");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void dispose() {
            distance.removePropertyChangeListener(this);
        }

    }
}
