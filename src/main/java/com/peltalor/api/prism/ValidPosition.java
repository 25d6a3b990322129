/*
 * Trader position that carries no value: calculateValue gives 0.0 for any price, onUpdate does
 * nothing and the expiry status is always VALID.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.AbstractTraderPosition;

/**
 * Position without value whose expiry status is always valid.
 */
class ValidPosition extends AbstractTraderPosition {

    public ValidPosition(Tradable tradable,
                         TraderAccount traderAccount) {
        // The trader account is cast to AbstractTradable2, so any other account type throws
        // ClassCastException.
        super(tradable, (AbstractTradable2) traderAccount);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    protected double calculateValue(double price) {
        return 0.0;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }
}
