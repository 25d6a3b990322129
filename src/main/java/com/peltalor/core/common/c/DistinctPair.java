/*
 * Accepts exactly two legs where the first is a future and the two legs do not report the same
 * commodity2.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * requires two different commodity2's
 * 
 *
 */
public class DistinctPair extends LegRule {
	
	public DistinctPair() {
		super(2,2);
	}
	
	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return (leg.getTradableType() == Tradable.Type.FUTURE);
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		if(legs.size() != 2) { return false; }
		// Uses == on the two getCommodity2 results, so a match under == rejects the pair.
		if(legs.get(0).getCommodity2() == legs.get(1).getCommodity2()) { return false; }
		return true;
	}
}
