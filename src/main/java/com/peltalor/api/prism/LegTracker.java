/*
 * Base for objects that follow one strategy leg. The constructor stores the order and algorithm,
 * caches the order's leg and then calls onStart. Because onStart runs inside this constructor, a
 * subclass's own field initialisers have not yet run when it executes. stop marks the tracker
 * disposed before calling onStop.
 */
package com.peltalor.api.prism;

import com.peltalor.api.PrismStrategyLeg;

public abstract class LegTracker {

	protected PrismStrategyOrder strategyOrder;
	protected PrismExecutionAlgorithm algorithm;
	protected PrismStrategyLeg leg;
	protected boolean disposed = false;
	
	public LegTracker(PrismStrategyOrder strategyOrder,
			PrismExecutionAlgorithm algorithm) {
		super();
		this.strategyOrder = strategyOrder;
		this.algorithm = algorithm;
		leg = strategyOrder.getLeg();
		onStart();
	}
	
	abstract protected void onStart();
	abstract protected void onStop();

	/**
	 * Stop tracking this leg
	 */
	public void stop() {
		// disposed is set first, so a subclass that checks it stops reacting even while its
		// listeners are being removed.
		setDisposed(true); 
		onStop();
	}

	/**
	 * sets the value of disposed 
	 * @param disposed The disposed to set.
	 */
	private void setDisposed(boolean disposed) {
		this.disposed = disposed;
	}

	protected int scaleVolume(int volume, PrismStrategyLeg leg) {
		// Converts a volume from this tracker's leg to another leg by the ratio of their volume
		// ratios. For example, volume 10 with a target ratio of 3 and this leg's ratio of 2 gives
		// 15.0, rounded by the target leg's rounding preference.
		double scaleFactor = ((double) leg.getVolumeRatio()) / this.leg.getVolumeRatio();
		return leg.getRoundingPreference().round(volume * scaleFactor);
	}

}
