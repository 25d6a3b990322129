package com.peltalor.api.common;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;

/**
 * An Expirable whose expiry status can be set.
 */
public interface ExpiryStatusHandler extends Expirable {
    /**
     * Sets the status later reported through Expirable.
     */
    public void setExpiryStatus(ExpiryStatus expiryStatus);
}
