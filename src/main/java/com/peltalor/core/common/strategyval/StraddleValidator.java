/*
 * Validates a single straddle: an option followed by the exact object its getNextSeries returns,
 * plus a third leg that must be a future when covered.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class StraddleValidator extends StrategyLegValidator {

	private boolean covered;

	public StraddleValidator(boolean covered) {
		// Covered straddles need exactly 3 legs, uncovered exactly 2.
		super(covered ? 3 : 2, covered ? 3 : 2);
		this.covered = covered;
	}
	
	private static Logger logger = Logger.getLogger(StraddleValidator.class);

	
	@Override
	protected boolean checkFirstLeg(Tradable firstLeg) {
		return firstLeg.getType() == Tradable.Type.OPTION;
	}
	
	@Override
	protected boolean checkAllLegs(List<Tradable> allLegs) {
		if (covered && allLegs.size() != 3) {
			return false;
		}
		if (!covered && allLegs.size() != 2) {
			return false;
		}
 
		// The cast is safe after acceptLegs, because checkFirstLeg has already required the first
		// leg to be an option.
		Option t1 = (Option) allLegs.get(0);
		Tradable t2 = allLegs.get(1);
 
		try {
			// Reference comparison: an equal but different instance of the next series does not
			// pass.
			if (t1.getNextSeries() != t2) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
 
        if (covered) {
            // The cover is only checked for type FUTURE; its commodity and month are not compared.
            if (allLegs.get(2).getType() != Tradable.Type.FUTURE) {
                return false;
            }
        }

		return true;
	}
}
