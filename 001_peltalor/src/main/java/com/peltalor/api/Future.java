package com.peltalor.api;

/**
 * A Future, has 2 subtypes Cash and Physically Settled
 *
 */
public interface Future extends Underlying {
    
    /**
     * Distinguishes how the future settles at expiry.
     */
    public enum SubType {
        CASH_SETTLED,
        PHYSICALLY_SETTLED
    }

}
