/*
 * Accepts 8 to 20 legs that are all Future instances and whose count is a multiple of four, so
 * only 8, 12, 16 or 20 legs pass.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Future;
import com.peltalor.api.Tradable;

import java.util.List;

public class FutureQuads extends LegRule {

	public FutureQuads() {
		super(8, 20);
	}

	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return true;
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		if(legs.size() % 4 != 0) { return false; }
		for(Tradable t: legs) {
			if(!(t instanceof Future)) { return false; }
		}
		return true;
	}

}
