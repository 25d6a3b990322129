package com.peltalor.core.common.d;

public class Ratio {
	
	/**
	 * The ratio with which the element is to be converted to the target
	 * unit.
	 */
	private double ratio = 1.0;
	
	/**
	 * Defaults of 1.0 and 1 are always overwritten, since the only constructor sets both fields.
	 */
	private int multiplier = 1;

	
	public Ratio(double ratio, int multiplier) {
		super();
		this.ratio = ratio;
		this.multiplier = multiplier;
	}

	public double getRatio() {
		return ratio;
	}

	public int getMultiplier() {
		return multiplier;
	}	
}
