package com.peltalor.api;

/**
 * An enum that is used to communicate the validity status of a maturity.
 * 
 */
public enum ExpiryStatus {

    /**
     * Ordered from valid to purged; code that reads ordinal() depends on this order.
     */
    VALID, // The maturity is valid
    INACTIVE, // The maturity is only temporarily not listed. Tradabling will
    // be possible.
    EXPIRED, // The maturity is expired. No tradabling will be possible.
    PURGED// The maturity is purged and can only be sent by the exchanges but
          // no requests for tradables linked to the maturity will be confirmed.

}
