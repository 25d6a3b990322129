package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

import org.apache.log4j.Logger;

public class PromptsStrategyLegValidator extends StrategyLegValidator {

	/**
	 * A fixed leg count: min and max are the same.
	 */
	public PromptsStrategyLegValidator(int numbLegs) {
		super(numbLegs, numbLegs);
	}

	public PromptsStrategyLegValidator(int min, int max) {
		super(min, max);
	}
	
	private static Logger logger = Logger.getLogger(PromptsStrategyLegValidator.class);

	/** Accepts any first leg.
	 */
	@Override
	protected boolean checkFirstLeg(Tradable firstLeg) {
		return true;
	}

	/** Accepts any legs; only the number of legs is checked.
	 * 
	 */
	@Override
	protected boolean checkAllLegs(List<Tradable> allLegs) {
		// This always returns true, so only the base count check applies.
		return true;
	}

}
