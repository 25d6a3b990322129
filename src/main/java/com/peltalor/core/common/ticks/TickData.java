/*
 * Holds a tick size and a tick count per point, with no setters; the sole constructor always
 * overwrites the field defaults.
 */
package com.peltalor.core.common.ticks;

public class TickData {
	
	private double tickSize = 1.0;
	private int ticksPerPoint = 1;
	
	
	public TickData(double tickSize, int ticksPerPoint) {
		this.tickSize = tickSize;
		this.ticksPerPoint = ticksPerPoint;
	}
	public double getTickSize() {
		return tickSize;
	}
	public int getTicksPerPoint() {
		return ticksPerPoint;
	}
	

}
