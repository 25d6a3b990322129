package com.peltalor.core.common.strategyval;

import com.peltalor.api.Future;
import com.peltalor.api.Tradable;

import java.util.List;

public class BundleStrategyLegValidator extends StrategyLegValidator {

	/**
	 * Two to five groups of four legs, so 8 to 20 legs.
	 */
	public BundleStrategyLegValidator() {
		super(2*4,5*4);
	}

	/** All bundle legs should be futures; checked in checkAllLegs.
	 *
	 */
	@Override
	protected boolean checkFirstLeg(Tradable firstLeg) {
		return true;
	}

	/** The number of legs must be a multiple of 4 and every leg a future.
	 *
	 */
	@Override
	protected boolean checkAllLegs(List<Tradable> allLegs) {
		// For example, 12 legs passes and 10 fails.
		if (allLegs.size() % 4 != 0) {
			return false;
		}

		for (Tradable t : allLegs) {
			if (!(t instanceof Future)) {
				return false;
			}
		}

		return true;
	}

}
