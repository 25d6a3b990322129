package com.peltalor.api.prism.util;

import com.peltalor.util.audit.AuditLog;

/**
 * This class allows auditing of prism functions (create/amend etc) to be switched on and off.
 * It doesn't actually audit anything but works out when auditing information should be pushed to AuditLog.
 */
public class PrismAuditWriter {

    /**
     * Public and mutable so any caller can switch prism auditing on or off at runtime; off by
     * default.
     */
    public static boolean PRISM_AUDITING_ENABLED = false;

    /**
     * Forwards to AuditLog only while auditing is enabled, otherwise the text is dropped.
     */
    public static void push(String text) {
        if ( isAuditingPrism() ) {
            AuditLog.log(text);
        }
    }

    public static void push(String... text) {
        if ( isAuditingPrism() ) {
            AuditLog.logFields(text);
        }
    }

    public static boolean isAuditingPrism() {
        return PRISM_AUDITING_ENABLED;
    }

}
