package com.peltalor.api;

import java.util.Date;

/**
 * Represents a communication from an Exchange that some of this Order has been filled.
 *
 *
 */
public interface Fill2 extends PositionAdjustment
{
    /**
     * Returns the id string.
     *
     * @return the id string
     */
    public String getId();

    /**
     * Returns the order whose volume it represents a portion of.
     *
     * @return the order whose volume it represents a portion of
     */
    public Order getOrder(); 

    /**
     * Returns the number of lots bought.
     *
     * @return the number of lots bought
     */
    public int getBoughtLots();

    /**
     * Returns the number of lots sold.
     *
     * @return the number of lots sold
     */
    public int getSoldLots();

    /**
     * Returns the price of the trade.
     *
     * @return the price of the trade
     */
    public Price getPrice();

    /**
     * Returns the time the trade was executed.
     *
     * @return the time the trade was executed
     */
    public Date getTimestamp();

    /**
     * Returns the time the trade was received by the host.
     *
     * @return the time the trade was received by the host
     */
    public Date getTimeHostReceived();


    /**
     * Returns the date of the trade
     *
     * @return the date of the trade
     */
    public Date getTradeDate();

    /**
     * Returns the tradable the trade was executed on.
     *
     * @return the tradable the trade was executed on
     */
    public Tradable getTradable();

    /**
     * Returns the trader's account which is associated with the fill.
     *
     * @return the trader's account which is associated with the fill
     */
    public AbstractTradable2 getTraderAccount();
}
