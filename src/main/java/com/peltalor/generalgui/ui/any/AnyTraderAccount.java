/*
 * Extends AbstractTradable2 as a placeholder account whose buying power is null and whose scale
 * and value are zero; the no-argument constructor gives it empty names and marks it not tradeable.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.AbstractTradable2;

/**
 * Placeholder trader account with empty names.
 */
public class AnyTraderAccount extends AbstractTradable2 {

    /**
     * Passes empty name, display name and back-office ID, and false for tradeable.
     */
    protected AnyTraderAccount() {
        super("", "", "", false);
    }

    protected AnyTraderAccount(String name, String displayName, String backOfficeID, boolean tradeable) {
        super(name, displayName, backOfficeID, tradeable);
    }

    /**
     * Despite the method name, the return type is BuyingPower; here it is null.
     */
    @Override
    public BuyingPower getExchange() {
        return null;
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public double getValue() {
        return 0;
    }

}
