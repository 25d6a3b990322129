package com.peltalor.core.common.c;

import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class OptionWithFuture extends LegRule {
	
	/** indicates that the third leg is also included, i.e., option pair plus future */
	private boolean withFuture;
	
	public OptionWithFuture(boolean withFuture) {
		// Exactly two legs, or three when the future leg is included.
		super(withFuture ? 3 : 2, withFuture ? 3 : 2);
		this.withFuture = withFuture;
	}
	
	private static Logger logger = Logger.getLogger(OptionWithFuture.class);
	
	@Override
	protected boolean checkFirstLeg(Tradable leg) {
		return (leg.getTradableType() == Tradable.Type.OPTION);
	}

	@Override
	protected boolean checkAllLegs(List<Tradable> legs) {
		if(withFuture && legs.size() != 3) {
			return false;
		}
		if(!withFuture && legs.size() != 2) {
			return false;
		}
		
		
		// the second leg must be the next series of the first option
			
		Option opt = (Option)legs.get(0);
		// Despite its name, f must be the option series that follows the first leg, compared by
		// reference.
		Tradable f = legs.get(1);
		
			
		try {
			// An IOException from the series lookup rejects the legs rather than propagating.
			if(opt.getNextSeries() != f) {
				return false;
			}
		}
		catch(IOException e) {
			return false;
		}
		
		// The third leg is checked only for being a future, not related to the options.
		if(withFuture && legs.get(2).getTradableType() != Tradable.Type.FUTURE) {
			return false;
		}
		
		return true;
	}
}
