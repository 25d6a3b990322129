package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * 
 * Permitted set of security/leg combinations of a "compound", such as a spread.
 *
 */
public abstract class LegRule {
	
	/**
	 * The defaults of -1 are kept by the no-arg constructor and only reject an empty list, which
	 * then fails in legs.get(0).
	 */
	private int min = -1;
	private int max = -1;
	
	public LegRule() {};
	
	public LegRule(int min, int max) {
		this.max = max;
		this.min = min;
	}

	/**
	 * checks whether these legs fit the demands of the rule
	 * @param legs
	 * @return false if they dont
	 */
	public boolean acceptLegs(List<Tradable> legs) {
		// check on number of legs
		if(legs.size() < this.min || legs.size() > this.max) {
			// Counts are checked first so subclasses may index legs within min..max without bounds
			// checks.
			return false;
		}
		
		// The cheap first-leg test runs before the full check, which for OptionSequence relies on
		// its cast.
		if(!checkFirstLeg(legs.get(0))) {
			return false;
		}

		if(!checkAllLegs(legs)) {
			return false;
		}
		
		return true;
		
	}
	
	
	/**
	 * check whether the first leg fits standalone.
	 * 
	 * @param leg
	 * @return true if the rule is matched
	 */
	protected abstract boolean checkFirstLeg(Tradable leg);


	/**
	 * check whether all legs fit together
	 * @return true if rule matches
	 */
	protected abstract boolean checkAllLegs(List<Tradable> legs);


	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

}
