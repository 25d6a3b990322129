/*
 * Execution algorithm that prices and sizes legs by asking a price holder for the item that covers
 * a required volume, then adjusting that volume with calculateVolume. selectPriceItem uses the
 * leg's volume protection times its volume ratio as the target volume; when protection is zero it
 * falls back to the leg's ratio against the principal leg. isTriggered reports a change when the
 * capped price item's volume no longer equals the principal's working lots. isPriceMoved decides
 * whether a price shift is large enough to act on.
 */
package com.peltalor.api.prism;

import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;

public class VolumeTracker extends AbstractPrismExecutionAlgorithm {

    public VolumeTracker(Session session, PrismOrder prismOrder) {
        super(session, prismOrder);
    }

    @Override
    public boolean isPriceMoved(Price current, Price previous, int ticks) {
        // A missing current price never counts as a move, while a missing previous price always
        // does, so the first price seen is acted on.
        if (current == null) return false;
        if (previous == null) return true;
        int diff = Math.abs(current.getTickDifference(previous));
        if (diff >= ticks) return true;
        // Prices that are zero ticks apart but use different decimal precision are still treated
        // as moved; for example with ticks 2, a difference of 3 returns true and a difference of 1
        // returns false.
        if (diff == 0) {
            if (current.getDecimals() != previous.getDecimals()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTriggered(PrismPriceHolder[] allPrices, PrismPrincipalLeg principal) {
        // A null principal is never triggered.
        if (principal == null) return false;
        final PrismPriceHolder.PriceItem item = 
            selectCappedPriceItem(principal.getLegGroup(), allPrices);
        // Triggers when the volume available at the capped price differs from the principal's
        // working lots, e.g. 5 available against 3 working.
        return principal != null &&
            principal.getOrder() != null &&
            item != null && item.volume != principal.getOrder().getWorkingLots();
    }

    @Override
    public String getName() {
        return "Volume Tracker";
    }

    @Override
    public PrismPriceHolder.PriceItem selectPriceItem(PrismStrategyOrder groupOrder,
                                     PrismPriceHolder prices, Side side, PrismStrategyLeg leg) {
        // A protection of zero means the leg has no volume protection, so the default ratio-based
        // selection is used.
        if (leg.getVolumeProtection() == 0) {
            return getDefaultPriceItem(groupOrder, prices, side, leg);
        }
        final int lots = leg.getVolumeProtection();
        // Target volume is the leg ratio times the protected lots, e.g. ratio 3 with protection 2
        // asks for the item covering 6.
        final int ratio = leg.getVolumeRatio() * lots;
        PrismPriceHolder.PriceItem item = prices.getItemAtVolume(side == Side.SELL, ratio);
        if (item != null) {
            final int adjustedVolume = calculateVolume(item.volume, leg, lots);
            // A new item is built only when calculateVolume changes the volume, so the holder's
            // own item is returned unchanged otherwise.
            if (item.volume != adjustedVolume) {
                item = new PrismPriceHolder.PriceItem(adjustedVolume, item.price);
            }
        }
        return item;
    }

    /**
     * Selects the price item for a leg without volume protection, using the
     * leg's volume ratio relative to the principal leg.
     */
    private PrismPriceHolder.PriceItem getDefaultPriceItem(PrismStrategyOrder groupOrder,
                                                           PrismPriceHolder prices, Side side,
                                                           PrismStrategyLeg leg) {
        final PrismStrategyLeg principal = groupOrder.getLeg();
        // Integer division, e.g. leg ratio 3 over principal ratio 2 gives 1, and ratio 1 over 2
        // gives 0, which is raised to 1 below.
        int size = leg.getVolumeRatio() / principal.getVolumeRatio();
        if (size == 0) {
            size = 1;
        }
        PrismPriceHolder.PriceItem item =
            prices.getItemAtVolume(side == Side.SELL, size);
        if (item != null) {
            int lots = calculateVolume(item.volume, leg, 1);
            if (item.volume != lots) {
                item = new PrismPriceHolder.PriceItem(lots, item.price);
            }
        }
        return item;
    }

    @Override
    protected PrismConstants.VolumeRounding getVolumeRounding(PrismStrategyLeg pLeg) {
        return pLeg.getRoundingPreference();
    }
}
