/*
 * Order specification for prism, virtual strategy, principal leg and shadow leg orders. It carries
 * per-leg hot recalc, cold recalc, offset tick and volume protection values keyed by tradable
 * code. For the two strategy order types, the tradable is kept as the PrismStrategy. Each per-leg
 * getter checks its own map first, then asks that strategy for the leg, then falls back to a
 * default. The first constructor snapshots these values from the strategy's shadow legs; the
 * second takes them from caller-supplied maps.
 */
package com.peltalor.api;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrismOrderSpecification extends OrderSpecification {

    /**
     * Order type for prism orders.
     */
    public static final int PRISM_ORDER = 0;

    /**
     * Order type for virtual strategy orders.
     */
    public static final int VIRTUAL_STRATEGY_ORDER = 1;

    /**
     * Order type for principal leg orders.
     */
    public static final int PRINCIPAL_LEG_ORDER = 2;

    /**
     * Order type for shadow leg orders.
     */
    public static final int SHADOW_LEG_ORDER = 3;

    private int prismOrderType;

    private PrismStrategy prismStrategy;

    private Integer hotZoneSize;

    private HashMap<String, Integer> hotRecalcValues;
    private HashMap<String, Integer> coldRecalcValues;
    private HashMap<String, Integer> offsetTicksValues;
    private HashMap<String, Integer> volumeProtectionValues;
    private int prismClipSize;
    private boolean hiddenInColdZone;
    private boolean suspendedWhileHung;
    private boolean isPrincipalLegOrder = false;

    {
        // This initialiser runs before either constructor body. That guarantees the four maps
        // exist when a constructor fills them.
        hotRecalcValues = new HashMap<String, Integer>();
        coldRecalcValues = new HashMap<String, Integer>();
        offsetTicksValues = new HashMap<String, Integer>();
        volumeProtectionValues = new HashMap<String, Integer>();
    }

    public PrismOrderSpecification(Side buySell, Tradable tradable, TraderAccount trader, OrderType orderType,
            Price limitPrice, int lots, boolean inactive, int openClose, String ref, int prismOrderType) {
        super(buySell, tradable, trader, orderType, limitPrice, null, lots, inactive, openClose, new Date(),
                ref);

        // Only the two strategy types keep the strategy, and the cast throws ClassCastException if
        // the tradable is not a PrismStrategy. For principal and shadow leg types, prismStrategy
        // and hotZoneSize stay null.
        if (prismOrderType == PrismOrderSpecification.PRISM_ORDER
                || prismOrderType == PrismOrderSpecification.VIRTUAL_STRATEGY_ORDER) {
            prismStrategy = (PrismStrategy) tradable;
            hotZoneSize = new Integer(prismStrategy.getHotZoneSize());

            // Entries are keyed by leg.getTradableCode(), while the getters look up by
            // tradable.getCode(), so both must yield the same string. Only shadow legs are copied,
            // and a repeated code keeps the last leg's values.
            for (PrismStrategyLeg leg : prismStrategy.getShadowLegs()) {

                hotRecalcValues.put(leg.getTradableCode(), new Integer(leg.getHotZoneRecalc()));
                coldRecalcValues.put(leg.getTradableCode(), new Integer(leg.getColdZoneRecalc()));
                offsetTicksValues.put(leg.getTradableCode(), new Integer(leg.getOffsetTicks()));
                volumeProtectionValues.put(leg.getTradableCode(), new Integer(leg.getVolumeProtection()));
            }
        }

        this.prismOrderType = prismOrderType;
    }

    public PrismOrderSpecification(Side buySell, Tradable tradable, TraderAccount trader, OrderType orderType,
            Price limitPrice, int lots, boolean inactive, int openClose, String ref, int prismOrderType,
            int hotZoneSize, Map<String, Integer> hotZoneRecalc, Map<String, Integer> coldZoneRecalc,
            Map<String, Integer> offsetTicks, Map<String, Integer> volumeProtections, boolean hiddenInColdZone) {
        super(buySell, tradable, trader, orderType, limitPrice, null, lots, inactive, openClose, new Date(),
                ref);

        if (prismOrderType == PrismOrderSpecification.PRISM_ORDER
                || prismOrderType == PrismOrderSpecification.VIRTUAL_STRATEGY_ORDER) {
            prismStrategy = (PrismStrategy) tradable;
        }

        this.prismOrderType = prismOrderType;
        // hotZoneSize is always set here, so getHotZoneSize returns the passed value for every
        // order built this way, whatever its type.
        this.hotZoneSize = new Integer(hotZoneSize);

        // putAll copies the entries into this object's own maps, so later changes to the caller's
        // maps are not seen. A null map leaves that setting empty, so lookups fall through to the
        // strategy.
        if (hotZoneRecalc != null) {
            this.hotRecalcValues.putAll(hotZoneRecalc);
        }

        if (coldZoneRecalc != null) {
            this.coldRecalcValues.putAll(coldZoneRecalc);
        }

        if (offsetTicks != null) {
            this.offsetTicksValues.putAll(offsetTicks);
        }

        if (volumeProtections != null) {
            this.volumeProtectionValues.putAll(volumeProtections);
        }

        this.hiddenInColdZone = hiddenInColdZone;

    }

    int getPrismOrderType() {
        return prismOrderType;
    }

    public int getHotZoneSize() {
        // Example: a principal leg order from the first constructor has neither field set and gets
        // DEFAULT_HOT_ZONE_SIZE, 5. A strategy order from the first constructor returns the size
        // copied at construction, even if the strategy's value has changed since.
        if (hotZoneSize == null && prismStrategy != null) {
            return prismStrategy.getHotZoneSize();
        } else if (hotZoneSize != null) {
            return hotZoneSize.intValue();
        }
        return PrismConstants.DEFAULT_HOT_ZONE_SIZE;
    }

    /**
     * Returns the live map, so changes made through it alter later getHotRecalcForLeg results.
     */
    public HashMap<String, Integer> getHotZoneRecalcValues() {
        return hotRecalcValues;
    }

    public int getHotRecalcForLeg(Tradable tradable) {
        Integer value = hotRecalcValues.get(tradable.getCode());

        if (value != null) {
            return value.intValue();
        }

        // A map miss needs prismStrategy, which is set only for the two strategy order types. For
        // a principal or shadow leg order whose map lacks the code, this line throws
        // NullPointerException.
        PrismStrategyLeg leg = prismStrategy.getLeg(tradable);
        if (leg == null) {
            return PrismConstants.DEFAULT_HOT_ZONE_RECALC;
        } else {
            return leg.getHotZoneRecalc();
        }
    }

    public HashMap<String, Integer> getColdZoneRecalcValues() {
        return coldRecalcValues;
    }

    public int getColdRecalcForLeg(Tradable tradable) {
        Integer value = coldRecalcValues.get(tradable.getCode());

        if (value != null) {
            return value.intValue();
        }

        PrismStrategyLeg leg = prismStrategy.getLeg(tradable);
        if (leg == null) {
            return PrismConstants.DEFAULT_COLD_ZONE_RECALC;
        } else {
            return leg.getColdZoneRecalc();
        }
    }

    public HashMap<String, Integer> getOffsetTicksValues() {
        return offsetTicksValues;
    }

    public int getOffsetTicksForLeg(Tradable tradable) {
        Integer value = offsetTicksValues.get(tradable.getCode());

        if (value != null) {
            return value.intValue();
        }

        PrismStrategyLeg leg = prismStrategy.getLeg(tradable);
        if (leg == null) {
            return PrismConstants.DEFAULT_OFFSET_TICKS_SIZE;
        } else {
            return leg.getOffsetTicks();
        }
    }

    public HashMap<String, Integer> getVolumeProtectionValues() {
        return volumeProtectionValues;
    }

    public int getVolumeProtectionForLeg(Tradable tradable) {
        // A map hit is auto-unboxed. A miss with no matching strategy leg returns 0.
        Integer volumeProtection = volumeProtectionValues.get(tradable.getCode());
        if (volumeProtection != null) {
            return volumeProtection;
        }
        PrismStrategyLeg leg = prismStrategy.getLeg(tradable);
        return leg == null ? 0 : leg.getVolumeProtection();
    }

    @Override
    public void setClipSize(int clip) {
        // Kept in this class's own field, which getClipSize reads back.
        prismClipSize = clip;
    }

    @Override
    public int getClipSize() {
        return prismClipSize;
    }

    public boolean isHiddenInColdZone() {
        return hiddenInColdZone;
    }

    public void setHiddenInColdZone(boolean hide) {
        hiddenInColdZone = hide;
    }

    /**
     * Stays false unless setSuspendedWhileHung is called, because neither constructor sets it.
     */
    public boolean isSuspendedWhileHung() {
        return suspendedWhileHung;
    }

    public void setSuspendedWhileHung(boolean suspend) {
        suspendedWhileHung = suspend;
    }

    /**
     * This flag is independent of prismOrderType and only the setter changes it. A spec built with
     * type PRINCIPAL_LEG_ORDER still reports false until the setter is called.
     */
    @Override
    public boolean isPrincipalLegOrder() {
        return isPrincipalLegOrder;
    }

    @Override
    public void setPrincipalLegOrder(boolean isPrincipalLegOrder) {
        this.isPrincipalLegOrder = isPrincipalLegOrder;
    }
}
