/*
 * Accepts 4 to 8 legs made of consecutive pairs, where each pair's first leg is an Option and its
 * second leg is that option's getNextSeries.
 */
package com.peltalor.core.common.c;

import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.io.IOException;
import java.util.List;

public class OptionPairs extends LegRule {
	
	boolean withTrailingLeg = false;
	
	public OptionPairs() {
		super(4,8);
	}
	
	public OptionPairs(boolean withTrailingLeg) {
		super(4,8);
		this.withTrailingLeg = withTrailingLeg;
	}
	
	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return true;
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		int nLegs = legs.size();
		
		// Parity depends on the flag: with a trailing leg the count must be odd (5 is two pairs
		// plus one leg), and without one it must be even.
		if(this.withTrailingLeg && nLegs % 2 == 0) {
			return false;
		}
		if(!this.withTrailingLeg && nLegs % 2 != 0) {
			return false;
		}		
			
		if(withTrailingLeg) {
			Tradable t = legs.get(nLegs-1);
			// The trailing leg must not be an Option.
			if(t instanceof Option) { return false; }
			
			// Leaves the trailing leg out of the count, so the pair loop stops before it.
			nLegs--;
		}
		
		for(int i=0; i<nLegs; i += 2) {
			Tradable series1 = legs.get(i);
			Tradable series2 = legs.get(i+1);
			if(!(series1 instanceof Option)) { return false; }
			try {
				// Compares references, so the second leg must be the same object that
				// getNextSeries returns.
				if(((Option)series1).getNextSeries() != series2) {
					return false;
				}
			}
			catch(IOException e) {
				// if anything goes wrong, return false
				return false;
			}
		}
		
		return true;
	}
}
