/*
 * Abstract read view of a prism order's settings: per-leg offset ticks and zone recalc values
 * derived from a leg and tick size, plus the hot zone size, a sequence setter and hung, hidden and
 * suspend flags.
 */
package com.peltalor.api;

public abstract class PrismOrderInfo extends OrderInfo {

    public abstract int getOffsetTicksForLeg(Tradable l, int ticksize);

    public abstract int getHotRecalcForLeg(Tradable l, int ticksize);


    public abstract int getColdRecalcForLeg(Tradable l, int ticksize);


    public abstract int getHotZoneSize();

    /**
     * Set the sequence number on this object
     */
    public abstract void setSequence(long p_sequence);

    public abstract boolean isSuspendWhileHung();

    public abstract boolean isHiddenInColdzone();

    public abstract boolean isHung();
    
    
}
