/*
 * Position for a prism strategy that does no valuation: updates are ignored, the value is always 0
 * and expiry is always valid. The account is cast to AbstractTradable2, so any other account type
 * fails at construction.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.AbstractTraderPosition;

class ClientPrismTraderPosition extends AbstractTraderPosition {
    public ClientPrismTraderPosition(Tradable tradable,
            TraderAccount traderAccount) {
        super(tradable, (AbstractTradable2) traderAccount);
    }

    public void onUpdate() {
    }

    protected double calculateValue(double price) {
        return 0;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }
}
