package com.peltalor.api.prismtest;

import com.peltalor.api.Side;
import com.peltalor.api.Price;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;

/**
 * This class represents a leg of a user-created strategy.
 */
public class TestStrategyLeg implements StrategyLeg {

	/** Copyright string */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Ltd 2000-2006"; //$NON-NLS-1$

	/** Tradable associted with the leg */
	private Tradable tradable;

	/** Volume ration associated with leg */
	private int volumeRatio;
	
	/** BuySell side */
	private Side buySell;

	/**
	 * Class constructor
	 * 
	 * @param tradable <code>Tradable</code> to associate with the leg
	 */
	public TestStrategyLeg(Tradable tradable) {
		// Side stays null and the ratio 0 for legs built this way.
		this.tradable = tradable;
	}

	/**
	 * Class constructor
	 * 
	 * @param tradable <code>Tradable</code> to associate with the leg
	 * @param buySell side to assign to the leg
	 * @param volumeRatio ratio to assign to the leg
	 */
	public TestStrategyLeg(Tradable tradable, Side buySell, int volumeRatio) {
		this.tradable = tradable;
		this.buySell = buySell;
		this.volumeRatio = volumeRatio;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getPrice()
	 */
	public Price getPrice() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getTradable()
	 */
	public Tradable getTradable() {
		return tradable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getVolumeRatio()
	 */
	public int getVolumeRatio() {
		return volumeRatio;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getPriceRatio()
	 */
	public double getPriceRatio() {
		// Returns the volume ratio as the price ratio; both are 0 when the one-argument
		// constructor is used.
		return volumeRatio;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getBuySell()
	 */
	public Side getBuySell() {
		return buySell;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getDelta()
	 */
	public int getDelta() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyLeg#getRawPrice()
	 */
	public String getRawPrice() {
		return null;
	}
}
