package com.peltalor.core.common.c;

import com.peltalor.api.Contract;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.util.List;

public class OptionSequence extends LegRule {

	/** Array representing the expected sequence of option subtypes, 
	 * or -1 for "accept any" */
	private int[] expected;
	
	/** flag signalling whether or not the underlying is allowed to be mixed in the group */
	private boolean mixedUnderlying;

	/**
	 * Constructs an OptionSequence with the given sequence.
	 * @param expected
	 * @param mixedUnderlying flag signalling whether or not the underlying is allowed to be mixed in the group
	 */
	public OptionSequence(int[] expected, boolean mixedUnderlying) {
		// Leg count is fixed to the sequence length, which keeps expected[i++] in range in
		// checkAllLegs.
		super(expected.length, expected.length);
		this.expected = expected;
		this.mixedUnderlying = mixedUnderlying;
	}
	
	/**
	 * Constructs an OptionSequence for n legs with the given sequence.
	 * @param n the expected number of legs
	 * @param sequence the subtype expected on every leg
	 */
	public OptionSequence(int sequence, int n, boolean mixedUnderlying) {
		super(n,n);
		// Fills every position with the same subtype, so -1 here accepts any subtype on every leg.
		this.expected = new int[n];
		for(int i=0; i<n; i++) {
			this.expected[i] = sequence;
		}
		this.mixedUnderlying = mixedUnderlying;
	}

	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		if(leg instanceof Option) {
			return expected[0] == -1 || leg.getSubtype() == expected[0];
		}
		return false;
	}
	
	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		// This cast is reached only after checkFirstLeg has confirmed the first leg is an Option.
		Contract contractMonths = ((Option) legs.get(0)).getContractMonths();
		boolean mixed = false;
		int i = 0;
		for(Tradable t: legs) { 
			if(!(t instanceof Option)) { return false;}
			Option o =(Option)t;
			// Any leg whose contract months differ from the first leg's marks the group as mixed.
			if(!o.getContractMonths().equals(contractMonths)) {
				mixed = true;
			}
			int expectType = expected[i++];
			if(expectType != o.getSubtype() && expectType != -1) {
				return false;
			}
		}
		// Exact match is required: a mixed group fails when mixedUnderlying is false, and an
		// unmixed one fails when it is true.
		return (mixed == mixedUnderlying);
	}

}
