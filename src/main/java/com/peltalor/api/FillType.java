package com.peltalor.api;

/**
 * Order/Fill type indicator.
 *
 */
public enum FillType
{
	/**
	 * A normal order/fill.
	 *
	 * @see #EXTERNAL
	 */
	NORMAL,
	
	/**
	 * An order/fill for an owner outside of the user's firm.
	 */
	EXTERNAL,
	
	/**
	 * An order/fill inherited by transferring a position from another trader.
	 */
    RETAINED;
}
