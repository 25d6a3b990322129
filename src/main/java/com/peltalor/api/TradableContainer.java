/*
 * Receives a Tradable through its single setter, for any implementing object.
 */
package com.peltalor.api;

public interface TradableContainer {
    public void setTradable(Tradable tradable);
}
