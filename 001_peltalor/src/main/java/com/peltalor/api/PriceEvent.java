package com.peltalor.api;

import java.util.EventObject;

/**
 * This event is a container for indicating what price has changed within a {@link Tradable}.
 **/
public class PriceEvent extends EventObject {

	/* Price change types */

	/**
	 *  Bitmap constant indicating that the bid price on the Tradable in the event has been changed
	 */
	public static final int BID_PRICE_CHANGED = 1;
	/**
	 *  Bitmap constant indicating that the offer price on the Tradable in the event has been changed
	 */
	public static final int OFFER_PRICE_CHANGED = 2;
	
	/**
	 * Bitmap constant indicating that the implied bid price on the Tradable in the event has been changed
	 */
	public static final int IMPLIED_BID_PRICE_CHANGED = 4;

	/**
	 * Bitmap constant indicating that the implied offer price on the Tradable in the event has been changed
	 */
	public static final int IMPLIED_OFFER_PRICE_CHANGED = 8;

	/**
	 * Bitmap constant indicating that the RFQ (mid) price on the Tradable in the event has been changed
	 */
	public static final int RFQ_PRICE_CHANGED = 16;

	/**
	 *  Bitmap constant indicating that the last traded price on the Tradable in the event has been changed
	 */
	public static final int LAST_PRICE_CHANGED = 32;
	
	/**
	 *  Bitmap constant indicating that the total traded volume on the Tradable in the event has changed
	 */
	public static final int TOTAL_PRICE_CHANGED = 64;
	
	/**
	 *  Bitmap constant indicating that the high price today has changed on the Tradable in the event
	 */
	public static final int HIGH_PRICE_CHANGED = 128;
	
	/**
	 *  Bitmap constant indicating that the low price today has changed on the Tradable in the event
	 */
	public static final int LOW_PRICE_CHANGED = 256;
	/**
	 * Bitmap constant indicating that the opening price of this trading session has changed
	 */
	public static final int OPENING_PRICE_CHANGED = 512;
	/**
	 * Bitmap constant indicating that the closing price of the previous trading session has 
	 * changed
	 */
	public static final int CLOSING_PRICE_CHANGED = 1024;
	/**
	 * 	Bitmap constant indicating that one or more DOM bid prices have changed
	 */
	public static final int BID_DOM_PRICES_CHANGED = 2048;
	/**
	 * Bitmap constant indicating that one or more DOM offer prices have changed
	 */
	public static final int OFFER_DOM_PRICES_CHANGED = 4096;
	/**
	 * Bitmap constant indicating that the settlement price has changed
	 */
	public static final int SETTLEMENT_PRICES_CHANGED = 8192;
	/**
	 *   Bitmap constant indicating that all prices have be changed.
	 */
	public static final int ALL_PRICES_CHANGED = 65535;

	
	 /**
	 * Bitmap constant indicating that the price change was initiated by the client
	 */
	public static final int USER_CHANGE = 65536;

	/**
	 *  Total traded volume of the Tradeable in this event.
	 */
	private int totalTradedVolume;
	/**
	 * Bitmask of the PriceEvent change constants passed to the constructor. It is widened from
	 * int, so only the low 32 bits are ever set.
	 */
	private long changes;
	/**
	 *   The actual price in this event
	 */
	private Price lastTradedPrice;
	
	
	/**
	 * Separate bitmask, tested only through BlockTradeVolume.Type in hasBlockVolumeChanged. It is
	 * kept apart from the price change bits.
	 */
	private int blockTradeChange;
	
	/**
	 * Uses ALL_PRICES_CHANGED as the block trade bitmap, so this event reports every block volume
	 * type as changed if the Type bits fall within its low 16 bits.
	 */
	public PriceEvent(Tradable t, Price lastTradedPrice, Integer tradedVolume, int changes) {
		this(t,lastTradedPrice,tradedVolume,changes, ALL_PRICES_CHANGED);
	}

	/**
	 * A null price or null volume is accepted. The price is stored as null and the volume becomes
	 * 0.
	 */
	public PriceEvent(Tradable t, Price lastTradedPrice, Integer tradedVolume, int changes, int bitmapChanged) {
		super(t);
		// Stored as given. Nothing checks the bits against the declared constants.
		this.changes = changes;
		if (lastTradedPrice != null) {
			// Keeps a clone, so later changes to the caller's Price object do not show up in this
			// event.
			lastTradedPrice = lastTradedPrice.getClone();
		}
		this.lastTradedPrice = lastTradedPrice;
		
		// A null volume turns into 0, so callers cannot tell "unknown" apart from "no volume
		// traded".
		if (tradedVolume == null) {
			this.totalTradedVolume = 0;
		} 
		else {
			this.totalTradedVolume = tradedVolume.intValue();
		} 
		// The block trade bitmap is only read through hasBlockVolumeChanged.
		this.blockTradeChange = bitmapChanged;
	}
	public Tradable getTradable() {
		// The cast holds because the constructors only accept a Tradable as the source.
		return (Tradable) getSource();
	}

	public long getChanges() {
		return changes;
	}

	public String toString() {
		return "Price Event: changes " + this.changes + " on tradable " + getSource();
	}

	/**
	 * @return Returns the lastTradedPrice.
	 */
	public Price getLastTradedPrice() {
		// May be null when the constructor was given no price.
		return lastTradedPrice;
	}
	/**
	 * @return the total Traded volume. Amount of all trades accumulated
	 */
	public int getTotalTradedVolume() {
		// Returns 0 when the constructor was given a null volume.
		return totalTradedVolume;
	}

	/** 
	 * @param type of the volume (bid/offer, total...)
	 * @return true if this Type has changed (part of the bitmaps)
	 */
	public boolean hasBlockVolumeChanged(BlockTradeVolume.Type type) {

		// The Type decides which bits it checks against the block trade bitmap.
		return type.isPartOfBitmap(this.blockTradeChange);
		
	}

}
