package com.peltalor.core.common.strategyval;

import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.io.IOException;
import java.util.List;

/**
 * Validates a strip of straddles, optionally covered. Legs come in pairs where the second is the
 * next series of the first, and a covered strip adds one non-option leg at the end. Together with
 * the 4 to 8 range, uncovered strips accept 4, 6 or 8 legs and covered strips accept 5 or 7.
 */
public class StraddleStripValidatorImpl extends StrategyLegValidator {
	
	boolean covered = false;

	public StraddleStripValidatorImpl() {
		super(4, 8);
	}
	
	public StraddleStripValidatorImpl(boolean covered) {
		super(4, 8);
		this.covered = covered;
	}

	@Override
	protected boolean checkFirstLeg(Tradable firstLeg) {
		return true;
	}
	
	@Override
	protected boolean checkAllLegs(List<Tradable> allLegs) {
		int numLegs = allLegs.size();
		
		// A covered strip needs an odd count and an uncovered one an even count; a covered strip
		// with 6 legs fails here.
		if ((covered && numLegs % 2 == 0) || (!covered && numLegs % 2 != 0)) {
			return false;
		}
		
		if (covered) {
			Tradable cover = allLegs.get(numLegs - 1);
			if (cover instanceof Option) {
				return false;
			}
			// The cover leg is dropped from the pairing loop; with 5 legs the pairs checked are
			// (0,1) and (2,3).
			numLegs--;
		}

		for (int i = 0; i < numLegs; i += 2) {
			Tradable put = allLegs.get(i);
			Tradable call = allLegs.get(i + 1);
			if (!(put instanceof Option)) {
				return false;
			}
			try {
				// The second leg must be the very object that getNextSeries returns, compared by
				// reference.
				if (((Option)put).getNextSeries() != call) {
					return false;
				}
			} catch (IOException e) {
				// A lookup failure rejects the strip rather than propagating.
				return false;
			}
		}
		
		return true;
	}
}
