/*
 * Prices a single shadow leg from the main order's fills: each fill appended to the main order's
 * logical fill list triggers the shadow leg. The trigger size comes from scaling the main order's
 * total lots to the hedge leg, and its price from solving the prism threshold for that leg.
 * Listening begins in onStart and ends in onStop.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Fill;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class ShadowFillLeg extends LegTracker implements ListDataListener {

    private final static Logger logger = Logger
            .getLogger(ShadowFillLeg.class);

    private ListModel fillModel;

    private ShadowLeg principalLeg;

    /**
     * Listens to the main order's fills and triggers the single shadow leg on
     * each one.
     */
    public ShadowFillLeg(PrismStrategyOrder stratOrder,
            PrismExecutionAlgorithm exec) {
        super(stratOrder, exec);
        // Exactly one leg is required; any other count throws before any listener is attached.
        if (stratOrder.getLegs().size() != 1)
            throw new IllegalArgumentException(
                    "Can not use shadow on fill for more than 2 legs");
        this.fillModel = stratOrder.getMainOrder().getLogicalFills();
        this.principalLeg = (ShadowLeg) stratOrder.getLegs().get(0);
    }

    @Override
    protected void onStart() {
        strategyOrder.getMainOrder().getLogicalFills().addListDataListener(this);
    }

    @Override
    protected void onStop() {
        fillModel.removeListDataListener(this);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // The event range is inclusive at both ends, so adding entries 3 to 5 handles three fills.
        for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
            onFillAdded((Fill)fillModel.getElementAt(index));
        }
    }

    private void onFillAdded(Fill fill) {
        // Once disposed, fills are ignored; each trigger uses the main order's total lots so far
        // rather than the single fill's size.
        if (!disposed) {
            int targetLots = strategyOrder.getMainOrder().getTotalLots();
            double price = fill.getPrice().getValue();
            int lotsByHedge = scaleVolume(targetLots, principalLeg.getLeg());
            try {
                principalLeg.triggerOrder(lotsByHedge, priceFor(price));
            } catch (OrderException e) {
                principalLeg.logAction("Error     ", e.getLocalizedMessage());
            }
        }
    }

    private RoundingMode roundingFor(Side side) {
        if (side == Side.BUY)
            return RoundingMode.ROUND_DOWN;
        else
            return RoundingMode.ROUND_UP;
    }

    /**
     * Solves the threshold for the hedge leg's price: with threshold 100, every side matching the
     * prism's side, both price ratios 1 and a fill at 98, the target is (100 - 98) / 1 = 2,
     * rounded down for a buy and up for a sell.
     */
    protected Price priceFor(double price) {
        PrismOrder prism = strategyOrder.getPrism();
        PrismStrategyLeg hedgeLeg = principalLeg.getLeg();
        double thresholdPrice = prism.getOrderInfo().getPrice().getValue();

        /*
         * Each ratio is signed by whether its side matches the prism's side.
         */
        double shadow2Ratio = sideSign(principalLeg.getSide())
                * hedgeLeg.getPriceRatio();
        double shadow1Ratio = sideSign(strategyOrder.getMainOrder().getSide())
                * leg.getPriceRatio();

        double adjustedTarget = sideSign(prism.getSide())
                * (thresholdPrice - shadow1Ratio * price) / shadow2Ratio;

        RoundingMode pricingMode = roundingFor(principalLeg.getSide());
        return hedgeLeg.getTradable().getStatus().toPrice(adjustedTarget,
                pricingMode);
    }

    private int sideSign(Side side) {
        if (side == strategyOrder.getPrism().getSide()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
    }
}
