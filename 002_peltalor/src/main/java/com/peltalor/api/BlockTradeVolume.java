package com.peltalor.api;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * This describes the characteristics of a volume in a block trade or partial volume when
 * a trade is partially filled.
 */
public interface BlockTradeVolume
{
	/**
	 * The type of order types.
	 *
	 */
	public static enum Type
	{
		/**
		 * Each value is a distinct bit, so several types can be combined in one int, e.g.
		 * EFP|BLOCK_TRADE = 5.
		 */
		EFP(1),
		EFS(2),
		BLOCK_TRADE(4);

		/**
         * Constructor
         * @param bitmask Value of the order type as a bitmask
         */
		Type(int bitmask)
    	{
    		this.bitMask = bitmask;
    	}

		/**
		 * Get the bitmask corresponding to the order type
		 * @return The bitmask
		 */
    	public int getBitMask()
    	{
    		return this.bitMask;
    	}

    	/**
    	 * Adds the bitmask at the position where this type is used.
    	 * @param typeMap The map of types to add to
    	 * @return The original typeMap and the added bitMask
    	 */
    	public int addToBitmap(int typeMap)
    	{
    		return (typeMap | bitMask);
    	}

    	/**
    	 * Checks whether this type is used in a given order type bitmask
    	 * @param typeMap The order types to check against
    	 * @return True if this type is in the map, false otherwise
    	 */
    	public boolean isPartOfBitmap(int typeMap)
    	{
    		// True when any shared bit is set; with the single-bit values used here that means
    		// this type is present.
    		return ((typeMap & bitMask) != 0);
    	}
		
    	public String toString()
    	{
    		// super.toString() is the constant name, which is also the key in the resource bundle.
    		String propertyName = super.toString();
    		try
    		{
    			return bundle.getString(propertyName);
    		} catch (Exception ex)
    		{
    			// no translation available, fall back to the plain name
    			return propertyName;
    		}
    	}

    	int bitMask;
    	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	}
	
	/**
	 * The timestamp when the volume was traded.
	 * @return The time when the volume was traded.
	 */
    Date getTime();

    /**
	 * Signals whether this volume is part of a set of partials or the total volume
	 * @return True, if this volume if part of a set of partial fills, false otherwise
	 */
    boolean isCumulative();

    public Type getType();
	
    Tradable getTradable();

	int getVolume();
}
