package com.peltalor.api;

import java.util.EventObject;

/**
 * PriceEvents are used to convey price changes. Each PriceEvent
 * has a bitmask indicating which of the defined prices have changed.
 * 
 *
 */
public class PriceEvent extends	EventObject
{
    /**
     * Each flag is a separate bit, so several changes can be OR-ed into one value. For example,
     * bid and offer together give 0x0003.
     */
    public static final int BID_PRICE_CHANGED = 0x0001;
    public static final int OFFER_PRICE_CHANGED = 0x0002;
    public static final int IMPLIED_BID_PRICE_CHANGED = 0x0004;
    public static final int IMPLIED_OFFER_PRICE_CHANGED = 0x0008;
    public static final int RFQ_PRICE_CHANGED = 0x0010;
    public static final int LAST_PRICE_CHANGED = 0x0020;
    public static final int TOTAL_PRICE_CHANGED = 0x0040;
    public static final int HIGH_PRICE_CHANGED = 0x0080;
    public static final int LOW_PRICE_CHANGED = 0x0100;
    public static final int OPENING_PRICE_CHANGED = 0x0200;
    public static final int CLOSING_PRICE_CHANGED = 0x0400;
    public static final int BID_DOM_PRICES_CHANGED = 0x0800;
    public static final int OFFER_DOM_PRICES_CHANGED = 0x1000;
    public static final int SETTLEMENT_PRICES_CHANGED	=0x2000;

    /**
     * This sets all 16 low bits, including two bits above SETTLEMENT_PRICES_CHANGED that have no
     * named flag.
     */
    public static final int ALL_PRICES_CHANGED = 0xFFFF;

    /**
     * The price change was initiated by the client. This bit lies above ALL_PRICES_CHANGED, so no
     * price change flag shares it.
     */
    public static final int USER_CHANGE = 0x10000;

    private long changes;

    private Price price;
    private int quantity;

    private int changeMask;

    public PriceEvent(Tradable tradable,Price	price,Integer quantity, int changes)
    {
         // Events built this way get a mask with all price bits set.
         this(tradable,price,quantity,changes,ALL_PRICES_CHANGED);
    }

    /**
     * New price level change event
     *
     * @param tradable
     * @param price
     * @param quantity
     * @param changes
     * @param mask
     */
    public PriceEvent(Tradable tradable,Price price,Integer quantity,
        						                  int changes, int mask)
    {
         super(tradable);

         this.changes = changes;
         /* Keep a private copy of the price */
         if (price != null)
         {
             // The event keeps its own copy, so later changes to the caller's Price object do not
             // alter this event.
             price = price.copy();
         }
         this.price = price;
         // A null quantity is stored as 0, so 0 cannot distinguish "no quantity" from a zero
         // quantity.
         if (quantity == null)
         {
             this.quantity = 0;
         }
         else
         {
             this.quantity = quantity;
         }
         changeMask = mask;
    }

    /**
     * Returns the Tradable upon which the intra-day events associated with this
     * PriceEvent occurred.
     *
     * @return  the Tradable upon which the intra-day events associated with this
     * 	         PriceEvent occurred.
     */
    public Tradable	getTradable()
    {
        // The cast holds because the only constructors take a Tradable as the source.
        return ((Tradable)	getSource());
    }

    public long getChanges()
    {
        return changes;
    }

    @Override
    public String toString()
    {
        return "Price Event: changes "+changes+" on tradable "+getSource();
    }

    public Price getPrice()
    {
        return price;
    }

    public int getQuantity()
    {
          return quantity;
    }

}
