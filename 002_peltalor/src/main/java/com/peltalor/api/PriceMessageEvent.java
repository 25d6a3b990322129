/*
 * Event whose source is a subscription manager, paired with a numeric message type; the public
 * constants hold fixed identifier values, some written as offsets from a base.
 */
package com.peltalor.api;

import java.util.EventObject;

/**
 * Event object for price messages
 */
public class PriceMessageEvent extends EventObject {
    /** flag that indicates that the composite price has changed. */
    public static final int COMPOSITE_PRICE_MESSAGE = 0x0001 << 12;

    /**
     * Derived as 100 - 16 = 84, so it sits beside CLIENT_SETTLEMENT_ID (85) and CLIENT_PRICE_TYPE
     * (86).
     */
    public static final int CLIENT_COMPOSITE_ID = 100 - 16;
    public static final int CLIENT_DEPTH_ID = 56;
    public static final int AT_BEST_PRICE_ID = 57;
    public static final int CLIENT_SETTLEMENT_ID = 101 - 16;
    public static final int CLIENT_PRICE_TYPE = 102 - 16;
    public static final int GENERIC_PRICE_ID = 800;
    public static final int PRICE_ARRAY_ID = 805;
    /**
     * Always one above PRICE_ARRAY_ID, giving 806.
     */
    public static final int PRICE_BLANKING_ID = PRICE_ARRAY_ID + 1;
    public static final int INDICATIVE_PRICE_ID = 810;

    public static final int ORDER_DEPTH_SNAPSHOT_ID = 812;
    public static final int ORDER_DEPTH_DELTA_ID = 813;

    private long changeMask;
    private SubscriptionManager priceable;
    private int messageType;

    /** constructor */
    public PriceMessageEvent(SubscriptionManager priceable, int messageType) {
        // EventObject rejects a null source with IllegalArgumentException, so priceable must be
        // non-null.
        super(priceable);

        this.priceable = priceable;
        this.messageType = messageType;
    }

    /** toString(): basic info. */
    public String toString() {
        // getSource() returns the manager passed to the constructor.
        return "Price Message Event: Changes " + changeMask + " on Priceable " + getSource();
    }
}
