package com.peltalor.api;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * The Interface BlockTradeVolume.
 */
public interface BlockTradeVolume {

	/**
	 * The Enum Type.
	 *
	 * @api.exclude
	 */
	public static enum Type { 
		/** The EFP */
		EFP (1), 
		/** The EFS */
		EFS (2), 
		/** The Block Trade */
		BLOCK_TRADE (4); 
		
		/** A bit mask necessary to perform an AND on a scalar. */
		int bitMask = 0;
		
		/** The resource bundle. */
		private static final ResourceBundle bundle;
		static {
			// The bundle loads when the class initialises; if it is missing, the class fails to
			// initialise.
			bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources"); //$NON-NLS-1$
		}

		/**
		 * Instantiates a new block trade volume type.
		 *
		 * @param i A number expressed as a power of 2 (e.g. 1, 0x0100 etc)
		 */
		private Type(int i)
		{
			// Each mask is a distinct power of two, so the types can be combined in one int:
			// EFP|BLOCK_TRADE is 5.
			bitMask = i;
		};

		/**
		 * Gets the bit mask.
		 *
		 * @return a bit mask necessary to perform an AND on a scalar.
		 */
		public int getBitMask()
		{
			return bitMask;
		}

		/**
		 * Handy methd to add this enumerations bit mask to another.
		 * 
		 * @param bitMap The (current) bitmap
		 * @return The bitmap with this enums bitmask added 'in'.
		 */
		public int addToBitmap(int bitMap)
		{
			// Returns the combined value; the caller's variable is not changed.
			return bitMap |= bitMask ;
		}

		/**
		 * Handy method to test whether the current bitmap has the selected bitmask.
		 *
		 * @param bitMap the bit map in question
		 * @return true, if the bitmap has this enums bitmask 'in'.
		 */
		public boolean isPartOfBitmap(int bitMap)
		{
			// True if the bit is set, whatever other bits are present.
			return (bitMap & bitMask)!=0;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString()
		{
			String name = super.toString();
			try
			{
				// Falls back to the constant name when there is no translation.
				return bundle.getString(name);
			}
			catch(Exception ex)
			{
				//ok to ignore. -- No translation can just live with the existing
				// String.
			}
			return name;
		}
	};
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public Type getType();
	
	/**
	 * Gets the volume.
	 *
	 * @return the volume
	 */
	public int getVolume();
	
	/**
	 * Checks if the value is cumulative, i.e. whether it represents the running total for the day or not.
	 * 
	 * @return true if the volume is the running total for the day
	 */
	public boolean isCumulative();
	
	/**
	 * Gets the tradable.
	 *
	 * @return the tradable
	 */
	public Tradable getTradable();
	
	/**
	 * Gets the time.
	 *
	 * @return the time
	 */
	public Date getTime();
}
