package com.peltalor.api;

import java.util.EventObject;

/**
 * This class represents an to be external distributable message being converted from and event on 
 * the Priceable.
 * What is convertable depends on mappings inside the subscription of the converter (the publisher) 
 */
public class PriceMessageEvent extends EventObject {

	/**
	 * This value equals PriceEvent.OFFER_DOM_PRICES_CHANGED (4096), so keep the two bitmask spaces
	 * apart when mixing them.
	 */
	public static final int COMPOSITE_PRICE_MESSAGE = 4096;
	
	/**
	 * The character comments give the ASCII code: 84 is 'T', 56 is '8', 57 is '9', 85 is 'U', 86
	 * is 'V'.
	 */
	public static final int CLIENT_COMPOSITE_ID = 84; 			//'T';
	public static final int CLIENT_DEPTH_ID = 56;				//'8'
	public static final int AT_BEST_PRICE_ID = 57; 				//'9'
	public static final int CLIENT_SETTLEMENT_ID = 85;			//'U';
	public static final int CLIENT_PRICE_TYPE = 86;				//'V';
	
	/**
	 * Message type ids in the 800 range. They do not overlap the ASCII-coded ids above.
	 */
	public static final int GENERIC_PRICE_ID = 800;
	public static final int PRICE_ARRAY_ID = 805;
	public static final int PRICE_BLANKING_ID = 806; 
	public static final int INDICATIVE_PRICE_ID = 810;
	public static final int ORDER_DEPTH_SNAPSHOT_ID = 812;
	public static final int ORDER_DEPTH_DELTA_ID = 813;
	
	/**
	 * Holds the same object as getSource(), already typed as a Priceable.
	 */
	private Priceable priceable;
	private int priceMessageType;
	/**
	 * Only ever set by its field default in this class, so getChanges and toString report 0.
	 */
	private long changes;
	
	/**
	 * 
	 * @param source the {@link Priceable} that triggers this event.
	 * @param priceMessageType the type of this price message
	 * 
	 */
	public PriceMessageEvent(Priceable source, int priceMessageType) {
		// EventObject rejects a null source, so source must not be null.
		super(source);
		priceable = source;
		this.priceMessageType = priceMessageType;
	}

	/**
	 * An event from a subscription (a tradable fed by the price feed); getPriceable() then
	 * returns null and getSource() the subscription.
	 */
	public PriceMessageEvent(SubscriptionManager source, int priceMessageType) {
		super(source);
		this.priceMessageType = priceMessageType;
	}

	/**
	 * 
	 * @return this message's event source
	 */
	public Priceable getPriceable() {
		return priceable;
	}	
	
	/**
	 * @return the changes that came with this event
	 * 
	 */
	public long getChanges() {
		return changes;
	}
	
	/*
	 *
	 * Return a String representation of this <code>PriceMessageEvent</code> object.
	 *
	 * @return a String representation of this <code>PriceMessageEvent</code> object.
	 *
	 */
	public String toString() {
		return "Price Message Event: Changes " + this.changes + " on Priceable " + this.priceable;
	}
	
	/**
	 * @return the type of this price message
	 */
	
	public int getPriceMessageType() {
		return priceMessageType;
	}
	
	/**
	 * Returns null when the source Priceable is not a Tradable. Callers must check for null.
	 */
	public Tradable getTradable()
	{
		Priceable p = getPriceable();
		if(p instanceof Tradable)
		{
			return (Tradable) p;
		}
		else
			return null;
		
	}

}
