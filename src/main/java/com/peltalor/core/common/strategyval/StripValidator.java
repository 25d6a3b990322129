/*
 * Leg validator that accepts any legs: both checks return true, so any limit comes only from the 2
 * and 20 passed to the base class.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

public class StripValidator extends StrategyLegValidator {

	public StripValidator(){
		super(2,20);
	}
	
	@Override
	protected boolean checkFirstLeg(Tradable tradable) {
		return true;
	}
	@Override
	protected boolean checkAllLegs(List<Tradable> tradables) {
		return true;
	}

}
