/*
 * Adds iceberg clip settings to an extended order specification: whether clips are random, a
 * minimum clip size and a clip size. Three constructors all end in the full one. The random-clip
 * form passes true, and the fixed-clip form passes its single size as both minimum and clip size
 * with random set to false. There are no setters, so the values cannot change after construction.
 */
package com.peltalor.api;

import java.util.Date;

/**
 * Iceberg Order Specification
 *
 */
public class IcebergOrderSpecification extends ExtendedOrderSpecification {
	private boolean isRandom;
	/**
	 * Holds maxClipSize from the constructor, so for random clips it is the upper bound;
	 * getClipSize returns it.
	 */
	private int clipSize;
	private int minimumClipSize;

	/**
	 * Construct a special iceberg order Specification.
	 * NOTE:
	 * 		isRandom = randomSize
	 *		clipSize = maxClipSize
	 */
	public IcebergOrderSpecification(
		Side buySell,
	 	Tradable tradable,
		TraderAccount traderAccount,
		OrderType orderType,
		Price limitPrice,
		Price stopLossPrice,
		int lots,
		boolean trailing,
		int openClose, 
		Date gtd,
		String reference,
	    int minClipSize,
	    int maxClipSize,
	    boolean randomSize) {
		super(
			buySell,
			tradable,
			traderAccount,
			orderType,
			limitPrice,
			stopLossPrice,
			lots,
			trailing,
			openClose,
			gtd,
			reference);
		
		isRandom = randomSize;
		minimumClipSize = minClipSize;
		clipSize = maxClipSize;
	}
	
	/**
	 * Construct a random-clip specification
     * NOTE: isRandom = true
	 */
	public IcebergOrderSpecification(
		Side buySell,
	 	Tradable tradable,
		TraderAccount traderAccount,
		OrderType orderType,
		Price limitPrice,
		Price stopLossPrice,
		int lots,
		boolean trailing,
		int openClose, 
		Date gtd,
		String reference,
	    int minClipSize,
	    int maxClipSize) {
		
		// Delegates with randomSize true; for example, min 5 and max 20 give a random spec with
		// minimum 5 and clip size 20.
		this(buySell,
    		    tradable,
    			traderAccount,
    			orderType,
    			limitPrice,
    			stopLossPrice,
    			lots,
    			trailing,
    			openClose,
    			gtd,
    			reference,
    			minClipSize,
    			maxClipSize,
    			true);
	}
	
	/**
	 * Construct a fixed-clip specification.
	 * 		isRandom = false 
	 *		maxClipSize = minClipSize
	 */
	public IcebergOrderSpecification(
			Side buySell,
		 	Tradable tradable,
			TraderAccount traderAccount,
			OrderType orderType,
			Price limitPrice,
			Price stopLossPrice,
			int lots,
			boolean trailing,
			int openClose, 
			Date gtd,
			String reference,
			int clipSize) {
			// Passes clipSize as both minimum and maximum with randomSize false, so a clip size of
			// 10 makes getMinimumClipSize and getClipSize both return 10.
			this(buySell,
			    tradable,
				traderAccount,
				orderType,
				limitPrice,
				stopLossPrice,
				lots,
				trailing,
				openClose,
				gtd,
				reference,
				clipSize,
				clipSize,
				false);
	}

	/**
	 * Returns true for random-sized clips; returns false for fixed-clip.
	 */
	public boolean isRandom() {
		return isRandom;
	}

	@Override
	public int getClipSize() {
		return clipSize;
	}
	
	public int getMinimumClipSize() {
		return minimumClipSize;
	}
}
