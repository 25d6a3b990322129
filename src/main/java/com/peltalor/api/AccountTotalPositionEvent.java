/*
 * Carries a total position value and, optionally, the tradable it belongs to. Consumers read it
 * through the two getters.
 */
package com.peltalor.api;

public class AccountTotalPositionEvent extends Throwable
{
    private Tradable tradable;
    private double pnl=0.0;

    /**
     * Leaves the tradable null and the total at 0.0.
     */
    public AccountTotalPositionEvent()
    {
    }

    public AccountTotalPositionEvent(
        double accountTotalPosition)
    {
        // The tradable is left null when only the total is given.
        this(null, accountTotalPosition);
    }

    public AccountTotalPositionEvent(
        Tradable tradableInThePosition, double accountTotalPosition)
    {
        this.tradable = tradableInThePosition;
        this.pnl = accountTotalPosition;
    }

    public Tradable getTradable() { return tradable; }
    public double getAccountTotalPosition() { return pnl; };
}
