package com.peltalor.api;

import java.util.Date;

/**
 * This interface represents a Position Adjustment.
 * 
 */
public interface PositionAdjustment extends Expirable
{

    /**
     * This method obtains the identifier of the @link PositionAdjustment}.
     * 
     * @return a @link java.lang.String} representing the identifier of the @link PositionAdjustment}.
     */
    public String getId();
    
    /**
     * This mehtod obtains the @link Order} associated with the@link PositionAdjustment}.
     * 
     * @return an @link Order} associated with the @link PositionAdjustment}.
     */
    public Order getOrder();
    
    /**
     * This method obtains the bought lot volume of the @link PositionAdjustment}.
     * 
     * @return the bought lot volume of the @link PositionAdjustment}.
     */
    public int getBoughtLots();
    
    /**
     * This method obtains the sold lot volume of the @link PositionAdjustment}.
     * 
     * @return int the sold lot volume of the @link PositionAdjustment}.
     */
    public int getSoldLots();
    
    /**
     * This method obtains the @link Price} of the @link PositionAdjustment}.
     * 
     * @return a @link Price} representing the price.
     */
    public Price getPrice();
    
    /**
     * This method obtains the time stamp of the @link PositionAdjustment}.
     * @return Date, the time stamp of the @link PositionAdjustment}.
     */
    public Date getTimestamp();
    
    /**
     * This is a separate time from getTimestamp. The two need not be equal, so callers should pick
     * the one matching their purpose.
     */
    public Date getTimeHostReceived();
    
    /**
     * The trade date is its own value and is not derived from either timestamp.
     */
    public Date getTradeDate();
    
    /**
     * This method obtains the @link Tradable} associated with the @link PositionAdjustment}.
     * 
     * @return a @link Tradable} object associated with the @link PositionAdjustment}.
     */
    public Tradable getTradable();
    
    /**
     * Returns the account.  
     * @return Returns a informational trader account object.
     */
    public TraderAccount getTraderAccount();
    
    /**
     * This method obtains the "open-close" property of this @link PositionAdjustment}.  For example:  
     * 
     * BUY 1 LOT 
     *      open-close = Fill.OPEN  //New Long position
     *      open-close = Fill.CLOSE //liquidate a short position
     * 
     * SELL 1 LOT
     *      open-close = Fill.CLOSE // liquidate a long position.
     *      open-close = Fill.OPEN  // new Short position
     */
    public int getOpenClose();
    
    /**
     * This overload lets the caller choose whether the owning order's open-close setting is taken
     * into account when the value is worked out.
     */
    public int getOpenClose(boolean considerOrderOpenClose);
    
}
