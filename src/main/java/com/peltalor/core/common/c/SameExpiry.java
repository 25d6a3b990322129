package com.peltalor.core.common.c;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * requires all options of the same expiry, if allowFutures is true, it allows futures in the leg list
 * 
 *
 */
public class SameExpiry extends LegRule {
	
	private int expiry;
	
	private boolean allowFutures = false;
	
	public SameExpiry(int expiry){
		super(2,20);
		this.expiry = expiry;
	}
	
	public SameExpiry(int expiry, boolean allowFutures){
		super(2,20);
		this.expiry = expiry;
		this.allowFutures = allowFutures;
	}

	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		// The first leg must carry the expected subtype, even when it is a future and futures are
		// allowed.
		return (leg.getSubtype() == expiry);
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		for(Tradable t : legs) {
			// Option legs must match the expiry; leg types other than option and future pass
			// unchecked.
			if(t.getTradableType() == Tradable.Type.OPTION && t.getSubtype() != expiry) {
				return false;
			}
			if(t.getTradableType() == Tradable.Type.FUTURE && !allowFutures) {
				return false;
			}
		}
		return true;
	}

}
