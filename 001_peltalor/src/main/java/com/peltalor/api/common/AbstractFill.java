/*
 * Holds the data of one fill in protected fields that subclasses set, and serves it through the
 * Fill getters, mostly unchanged. A few values are derived on read: the open/close code can be
 * reduced to plain open or close, bought and sold lots are split by the buy/sell side, and the
 * timestamp is the fill time. As a CompoundObject it is a leaf: not compound, not drillable and
 * with no sub-objects.
 */
package com.peltalor.api.common;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.compound.CompoundObject;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractFill extends PropertyChangeSupportEx implements Fill , CompoundObject {
    
    public static final String COPYRIGHT = 
        "Copyright (c) Peltalor UK Limited 2000-2005";
    
    protected Order order;
    
    protected Tradable tradable;

    protected int lots;

    protected String userName;

    protected Price price;
    
    protected String fillId;
    
    protected Date tradeDate;
    
    protected Date timeFilled;
    
    protected Date timeHostReceived;

    protected FillType fillType;
    
    protected BuySell buySell;
    
    /**
     * Open/close code; it starts at 2, which getOpenClose returns unchanged whether or not
     * spec/hedge detail is wanted.
     */
    protected int openClose = 2;
    
    /**
     * @see com.peltalor.api.Fill#getUserName()
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @see com.peltalor.api.Fill#getOrder()
     */
    public Order getOrder() {
        return order;
    }
    
    /**
     * @see com.peltalor.api.Fill#getTradable()
     */
    public Tradable getTradable() {
        return tradable;
    }
    
    /**
     * Same as getOpenClose(true).
     */
    public int getOpenClose() {
        return getOpenClose(true);
    }
    
    /**
     * @see com.peltalor.api.Fill#getOpenClose(boolean)
     * Without spec/hedge detail, the open variants map to 0 and the close variants to 1.
     */
    public int getOpenClose(boolean specHedgeRequired) {
        // Reduction happens only when spec/hedge detail isn't wanted: openClose 4 gives 0 and 6
        // gives 1, while 2 or any other unlisted code falls through and is returned as stored.
        if (!specHedgeRequired) {
            if (openClose == 0 || 
                    openClose == 3 || 
                    openClose == 4) {
                return 0;
            } else if (openClose == 1 ||
                    openClose == 5 || 
                    openClose == 6) {
                return 1;
            }
        } 
        return this.openClose;
    }

    /**
     * @see com.peltalor.api.Fill#getLots()
     */
    public int getLots() {
        return lots;
    }

    /**
     * @see com.peltalor.api.Fill#getBoughtLots()
     */
	public int getBoughtLots() {
		// Only a BUY fill reports its lots here; a SELL fill, or one with no side set, gives 0, so
		// bought plus sold lots never exceeds getLots().
		return (buySell == BuySell.BUY) ? getLots() : 0;
	}
	
    /**
     * @see com.peltalor.api.Fill#getSoldLots()
     */
	public int getSoldLots() {
		return (buySell == BuySell.SELL) ? getLots() : 0;
	}

	/**
     * @see com.peltalor.api.Fill#getPrice()
     */
    public Price getPrice() {
        return price;
    }

    /**
     * @see com.peltalor.api.Fill#getFillType()
     */
    public FillType getFillType() {
        return fillType;
    }
    
	/**
     * @see com.peltalor.api.Fill#getBuySell()
     */
	public BuySell getBuySell() {
		return buySell;
	}	
	
    /**
     * @see com.peltalor.api.Fill#getCounterParty()
     */
    public String getCounterParty() {
        // No counterparty is held here, so every fill reports an empty string unless a subclass
        // overrides this.
        return "";
    }
    
    /**
     * @see com.peltalor.api.Fill#getId()
     */
    public String getId() {
        return fillId;
    }
    /**
     * @see com.peltalor.api.Fill#getTimestamp()
     */
    public Date getTimestamp() {
        // Goes through getTimeFilled rather than the field, so a subclass override of that getter
        // also changes the timestamp.
        return getTimeFilled();
    }
    /**
	 * @see com.peltalor.api.Fill#getTimeFilled()
	 */
	public Date getTimeFilled() {
		return timeFilled;
	}
	/**
	 * @see com.peltalor.api.Fill#getTimeHostReceived()
	 */
	public Date getTimeHostReceived() {
		return timeHostReceived;
	}
	
	/**
	 * @return the trade date.
	 */
	public Date getTradeDate() {
		return this.tradeDate;
	}
	
    /**
     * @see com.peltalor.util.compound.CompoundObject#isCompound()
     */
    public boolean isCompound() { 
    	return false;
    }

    /**
     * @see com.peltalor.util.compound.CompoundObject#isDrillable()
     */
    public boolean isDrillable() {
        return false;
    }
    
	public int getSubObjectCount() {
		return 0;
	}
	
	/**
	 * @see com.peltalor.util.compound.CompoundObject#getSubObjects()
	 */
	public ArrayList getSubObjects() {
		return null;
	}
	
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Picks the fullest text the set fields allow: lots at price on the tradable name when
        // both are set, a no-price text when only the tradable is known, and "Invalid Fill" when
        // the tradable is missing, whatever the price.
        if (this.tradable != null && this.price != null) {
            return "Fill " + lots + "@" + price.getPrice() + " on " + 
            	tradable.getFullDisplayName();
        } else if (this.tradable != null) {
            return "Fill without price on " + 
            	this.tradable.getFullDisplayName();
        } else {
            return "Invalid Fill";
        }
    }
}
