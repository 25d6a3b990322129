/*
 * A LegRule that accepts any legs whose count lies in its range, because both hooks return true;
 * only the count check in acceptLegs can reject.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

import org.apache.log4j.Logger;

public class AnyLegs extends LegRule {

	/**
	 * Sets min and max to n, so only lists of exactly n legs pass.
	 */
	public AnyLegs(int n) {
		super(n,n);
	}

	public AnyLegs(int min, int max) {
		super(min, max);
	}
	
	private static Logger logger = Logger.getLogger(AnyLegs.class);
	

	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return true;
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		return true;
	}

}
