/*
 * Simple StrategyLeg holding a tradable, a side and a volume ratio. The price ratio reports that
 * same number as a double, while delta is always 0 and the raw price is null.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Side;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;

public class TestTradableLeg implements StrategyLeg {
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2006";

	private Tradable tradable;
	private int volumeRatio;
	private Side buySell;

	/**
	 * The third argument becomes the volume ratio, not the value that getDelta returns.
	 */
	public TestTradableLeg(Tradable tradable, Side side, int delta) {
		this.tradable = tradable;
		this.buySell = side;
		this.volumeRatio = delta;
	}

	/**
	 * Side stays null and the volume ratio stays 0, so both ratios read 0.
	 */
	public TestTradableLeg(Tradable tradable) {
		this.tradable = tradable;
	}

	@Override
	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public int getVolumeRatio() {
		return volumeRatio;
	}

	@Override
	public double getPriceRatio() {
		return volumeRatio;
	}

	@Override
	public Side getBuySell() {
		return buySell;
	}

	@Override
	public int getDelta() {
		return 0;
	}

	@Override
	public String getRawPrice() {
		return null;
	}

}
