/*
 * Accepts exactly three legs where the first leg is a future and no two legs share a commodity2
 * under ==.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * requires three different commodity2's
 * 
 *
 */
public class DistinctTriple extends LegRule {
	
	public DistinctTriple() {
		super(3,3);
	}
	
	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		// acceptLegs already limits the count to 3, and this guard also holds when the method is
		// called directly.
		if(legs.size() != 3) { return false; }
		// Checks the three pairs (0,1), (0,2) and (1,2); any match rejects the legs.
		if(legs.get(0).getCommodity2() == legs.get(1).getCommodity2()) { return false; }
		if(legs.get(0).getCommodity2() == legs.get(2).getCommodity2()) { return false; }
		if(legs.get(1).getCommodity2() == legs.get(2).getCommodity2()) { return false; }
		return true;
	}

	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return (leg.getTradableType() == Tradable.Type.FUTURE);
	}
}
