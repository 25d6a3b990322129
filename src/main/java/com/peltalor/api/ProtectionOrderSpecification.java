/*
 * Describes an order with protection settings on top of BaseOrderSpecification: stop, limit and
 * trailing level arrays, a loss limit with its StopType, a trailing offset and a profit limit. The
 * loss limit and its type are fixed by the constructor and have no setters, while the other
 * protection fields start null or 0 and are set afterwards.
 */
package com.peltalor.api;

public class ProtectionOrderSpecification extends BaseOrderSpecification
{
    
    public enum StopType {
        STOP, 
        TRAILING_STOP
    }
    
	private int[] stopLevels;
	private int[] limitLevels;
	private int[] trailingLevels;
	private int lossLimit;
	private int trailingOffset;
	
	private ProtectionOrderSpecification.StopType lossLimitType;
	
	private int profitLimit;
	
	public ProtectionOrderSpecification(
	        Side buySell, Tradable tradable, AbstractTradable2 traderAccount, OrderType orderType, 
	        Price price, 
	        int lots, boolean inactive,
	        int openClose,
	        String ref,
	   
	        StopType lossLimitType, int lossLimit
	        )
	{
	    // Passes null for the two base arguments this constructor does not take.
	    super(
	            buySell,
	            tradable,
	            traderAccount,
	            orderType,
	            price,
	            null,
	            lots,
	            inactive,
	            openClose,
	            null,
	            ref);
	    
	    this.lossLimit = lossLimit;
	    this.lossLimitType = lossLimitType;

	}

	/**
	 * The level arrays are stored and returned as the same objects, so a change a caller makes to
	 * an array shows up here.
	 */
	public int[] getStopLevels()
    {
        return stopLevels;
    }

    public void setStopLevels(int[] stopLevels)
    {
        this.stopLevels = stopLevels;
    }

    public int[] getLimitLevels()
    {
        return limitLevels;
    }

    public void setLimitLevels(int[] limitLevels)
    {
        this.limitLevels = limitLevels;
    }

    public int[] getTrailingLevels()
    {
        return trailingLevels;
    }

    public void setTrailingLevels(int[] trailingLevels)
    {
        this.trailingLevels = trailingLevels;
    }

    public int getLossLimit()
    {
        return lossLimit;
    }

    public ProtectionOrderSpecification.StopType getLossLimitType()
    {
        return lossLimitType;
    }

    public int getTrailingOffset()
    {
        return trailingOffset;
    }

    public void setTrailingOffset(int trailingOffset)
    {
        this.trailingOffset = trailingOffset;
    }

    public void setProfitLimit(int profitLimit)
    {
        this.profitLimit = profitLimit;
    }

    public int getProfitLimit()
    {
        return profitLimit;
    }
}
