/*
 * Accepts any list of 2 to 20 legs, because both hooks return true.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

public class AnyPair extends LegRule {
	
	public AnyPair() {
		super(2,20);
	}
	
	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return true;
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		return true;
	}
}
