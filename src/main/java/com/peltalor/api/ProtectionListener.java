package com.peltalor.api;

/**
 * ProtectionListener is used by the currently-active advanced
 * order protection object to inform the UI about the status changes.
 */
public interface ProtectionListener {
    String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

    /**
     * Notification following order protection status change. The protection order
     * may be null which indicates that the protection has been removed.
     *
     * @param order      order being protected
     * @param protection protection order (if available) or null
     */
    void orderProtected(Order order, Order protection);

    /**
     * Notification following position protection status change. The protection order may be
     * null which indicates that the protection has been removed.
     *
     * @param position   position being protected
     * @param protection position protection order (if available, null otherwise)
     */
    void positionProtected(TraderPosition position, Order protection);

    /**
     * Notification following order unprotection.
     *
     * @param order order being unprotected
     */
    void orderUnprotected(Order order);

    /**
     * Notification following position unprotection.
     *
     * @param position position being unprotected
     */
    void positionUnprotected(TraderPosition position);
}
