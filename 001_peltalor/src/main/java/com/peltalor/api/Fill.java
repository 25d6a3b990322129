package com.peltalor.api;

import java.util.Date;

/**
 * Interface representing records of <code>Positions</code> adjusted due to filled orders.
 *
 */
public interface Fill extends PositionAdjustment {
    /**
     * Get the type of the fill.
     */
    public FillType getFillType();

    /**
     * Get the order type (buy/sell)
     */
    public BuySell getBuySell();

    /**
     * Return the quantity of the fill
     */
    public int getLots();

    /**
     * Get the (log on) user name of the trader who filled the order.
     */
    public String getUserName();

    /**
     * Distinct from getOrderHistorySequence, which identifies the order history update that
     * delivered this fill.
     */
    public long getSequence();
    
    /**
     * The sequence of the order history that updated the client to receive the fill.
     */
    public long getOrderHistorySequence();
    
    /**
     * Get the time the order was filled
     */
    public Date getTimeFilled();

    /**
     * Returns the other party to the fill. 
     */
    public String getCounterParty();
}
