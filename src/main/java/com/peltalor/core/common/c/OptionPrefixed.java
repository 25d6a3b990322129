/*
 * Gathers the option legs at the front of the list and passes only those to the wrapped
 * OptionSequence's acceptLegs.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the leading option legs and checks them against the inner sequence
 * 
 *
 */
public class OptionPrefixed extends LegRule {
	OptionSequence inner;
	int optionLegs;

	public OptionPrefixed(OptionSequence inner) {
		this(inner, 1);
	}
	
	public OptionPrefixed(OptionSequence inner, int optionLegs) {
		// Example: an inner rule of 2..2 with optionLegs 1 gives a range of 3..3.
		super(inner.getMin() + 1, inner.getMax() + optionLegs);
		this.inner = inner;
		this.optionLegs = optionLegs;
	}
	
	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return inner.checkFirstLeg(leg);
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		// This local list hides the optionLegs field, so the field is read as this.optionLegs
		// below.
		List<Tradable> optionLegs = new LinkedList<Tradable>();
		int i=0;
		// Stops before the last leg, so the final leg is never collected, even if it is an option.
		while(i < legs.size() - 1) {
			if(legs.get(i).getTradableType() == Tradable.Type.OPTION) {
				optionLegs.add(legs.get(i));
				i++;
			}
			else {
				// A non-option leg past index size minus optionLegs rejects the list; otherwise
				// the scan stops at it.
				if(i > legs.size() - this.optionLegs) {
					return false;
				}
				else {
					break;
				}
			}
		}
		
		return inner.acceptLegs(optionLegs);
	}

}
