/*
 * Prices multi-leg strategies, either from the current book entries of each leg or from a set of
 * fills. getLegRatios maps a strategy type code to one signed ratio per leg, and calculatePrice
 * passes that array to calculatePriceFromRatios. That method picks each leg's book side from the
 * sign of its ratio, sums ratio times price, tracks the smallest size, and hands both to the
 * subclass's buildPrice. calculateFillPrice ignores the type table and instead reads each leg's
 * price ratio and buy/sell side from the Strategy, weighting a future that follows an option by
 * that leg's delta. The PriceCalculator overrides at the end only delegate to the methods above
 * them.
 */
package com.peltalor.api.common;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class AbstractStrategyPricer implements PriceCalculator {

    
    /**
     * Supplies the WRONG_NUMBER_OF_LEGS message text that both pricing methods throw with.
     */
    private final static ResourceBundle bundle = 
        ResourceBundle.getBundle("com.peltalor.api.api_resources");
    
    private static Logger logger = Logger.getLogger(AbstractStrategyPricer.class);
    
    
    /**
     * This one sixteen-entry array of 1s is returned for several types and for the default case,
     * so every caller receives the same instance and must not write to it. Its length also caps
     * how many tradables it can price: seventeen or more legs fail the length check in
     * calculatePriceFromRatios.
     */
    private static final int[] ALL_YOU_CAN_EAT = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

	/**
	 * Each entry is the ratio for the leg at the same index. Its magnitude scales that leg's
	 * price, and a negative sign makes calculatePriceFromRatios price the leg on the opposite
	 * side. Cases that share a body return equal arrays.
	 */
	public int[] getLegRatios(int strategyType) throws PricingException {

        
        switch(strategyType) {
	        case 0: 
	            // An empty array makes calculatePriceFromRatios throw for any non-empty tradable
	            // list, because its length is below the leg count.
	            return new int[] {};
	        case 1: 
	            return new int[] {1, -2, 1};
	        case 2: 
	            return new int[] {1, -2, 1};
	        case 3: 
	            return new int[] {1, -2, 1};
	        case 4: 
	            return new int[] {1, -1, 1, -1};
	        case 5: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	        case 6: 
	            return new int[] {1, -1};
	        case 7: 
	            return new int[] {1, -1};
	        case 8: 
	            return new int[] {1, -1};
	        case 9: 
	            return new int[] {1, -1};
	        case 10: 
	            return new int[] {1, -1, -1};
	        case 11: 
	            return new int[] {1, -1, -1, -1};
	        case 12: 
	            return new int[] {1, -1, -1};
	        case 13: 
	            return new int[] {-1, 1};
	        case 14: 
	            return new int[] {-1, 1, 1};
	        case 15: 
	            return new int[] {1, -1, -1, 1};
	        case 16: 
	            return new int[] {1, -1, -1, 1};
	        case 17: 
	            return new int[] {1, -1, -1, 1};
	        case 18: 
	            return new int[] {1, -1, -1};
	        case 19: 
	            return new int[] {-1, -1, 1, 1};
	        case 20: 
	            return new int[] {-1, 1};
	        case 21: 
	            return new int[] {-1, 1};
	        case 22: 
	            return new int[] {1, 1};
	        case 23: 
	            return new int[] {-1, 1, 1, -1};
	        case 24: 
	            return new int[] {1, -1, -1};
	        case 25: 
	            return new int[] {1, -1, -1};
	        case 26: 
	            return new int[] {1, 1, 1, 1};
	        case 27: 
	            return new int[] {1, -1, -1, -1};
	        case 28: 
	            return new int[] {1, -1, -1, 1};
	        case 29: 
	            return new int[] {1, -1};
	        case 30: 
	            return new int[] {1, -1, -1};
	        case 31: 
	            return new int[] {1, -1, -1, 1};
	        case 32: 
	            return new int[] {1, -1, 1};
	        case 33: 
	            return new int[] {1, 1};
	        case 34: 
	            return new int[] {1, 1, 1};
	        case 35: 
	            return new int[] {2, -3};
	        case 36: 
	            return new int[] {-1, -1, 1, 1};
	        case 37: 
	            return new int[] {1, 1, -1};
	        case 38: 
	            return new int[] {1, 1};
	        case 39: 
	        case 108: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	        case 40: 
	            return new int[] {1};
	        case 41: 
	            return new int[] {1, -2};
	        case 42: 
	            return new int[] {1, -2};
	        case 43: 
	            return new int[] {1, -1};
	        case 44: 
	            return new int[] {1, 1};
	        case 45: 
	        case 46: 
	            return new int[] {};
	        case 47: 
	            return ALL_YOU_CAN_EAT;
	        case 48: 
	            return new int[] {-1, 1, 1};
	        case 49: 
	            return new int[] {-1, 1, 1};
	        case 50: 
	            return new int[] {1, -2, 1, 1};
	        case 51: 
	            return new int[] {-1, 1, 1, -1};
	        case 52: 
	            return new int[] {-1, 1, 1, -1, 1};
	        case 54: 
	            return new int[] {-1, 1, 1, -1};
	        case 55: 
	            return new int[] {-1, 1, 1, -1, 1};
	        case 56: 
	            return new int[] {-1, -1, 1, 1, 1};
	        case 57: 
	            return new int[] {1, 1, -1, -1, 1};
	        case 59: 
	            return new int[] {1, -2, 1};
	        case 60: 
	            return new int[] {1, -2, 1};
	        case 61: 
	            return new int[] {1, 1, 1, 1, -2, -2, -2, -2, 1, 1, 1, 1};
	        case 62: 
	            return new int[] {1, 1, 1, 1, -1, -1, -1, -1};
	        case 63: 
	            return new int[] {1, -1};
	        case 64: 
	            return new int[] {1, -1};
	        case 65: 
	            return new int[] {1, -1};
	        case 66: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1};
	        case 67: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1};
	        case 68: 
	            return new int[] {1, -3};
	        case 69: 
	            return new int[] {1, -3};
	        case 70: 
	            return new int[] {2, -3};
	        case 71: 
	            return ALL_YOU_CAN_EAT;
	        case 72: 
	        case 102: 
	            return new int[] {1, -1};
	        case 73: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1};
	        case 74: 
	            return new int[] {1, 1};
	        case 75: 
	            return new int[] {1, 1};
	        case 76: 
	            return new int[] {4, -1, -1, -1, -1};
	        case 77: 
	            return new int[] {1, -3, 3, -1};
	        case 78: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1};
	        case 79: 
	            return new int[] {-1, 1, 1};
	        case 80: 
	            return new int[] {-1, 1, 1};
	        case 81: 
	            return new int[] {1, 1, 1};
	        case 82: 
	            return new int[] {-1, -1, 1, -1};
	        case 83: 
	            return ALL_YOU_CAN_EAT;
	        case 84: 
	        case 103: 
	            return new int[] {1, -1, -1};
	        case 85: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1, -1};
	        case 86: 
	            return new int[] {1, -2, 1, -1};
	        case 87: 
	            return new int[] {1, -2, 1, -1};
	        case 88: 
	        case 89: 
	            return new int[] {1, -1, -1, 1, 1};
	        case 90: 
	            return new int[] {1, 1, 1};
	        case 91: 
	            return new int[] {1, 1, 1};
	        case 92: 
	            return new int[] {1, -3, 1};
	        case 93: 
	            return new int[] {1, -3, 1};
	        case 94: 
	            return new int[] {2, -3, 1};
	        case 95: 
	            return new int[] {2, -3, 1};
	        case 96: 
	        case 97: 
	            return new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	        case 98: 
	            return new int[] {-1, 1};
	        case 99: 
	            return new int[] {-1, 1};
	        case 100: 
	            return new int[] {-1, 2};
	        case 101: 
	            return new int[] {-1, 2};
	        case 104: 
	            return new int[] {1, -1, -1, -1};
	        case 105: 
	            return new int[] {1, -1, -1, -1};
	        case 106: 
	            return new int[] {-1, -1, 1};
	        case 107: 
	            return new int[] {1, -1};
	        case 109: 
	            return new int[] {-1, 1, 1, -1};
	        case 110: 
	            return new int[] {1, 1, -1};
	        case 111: 
	            return new int[] {1, 1, -1, -1};
	        case 112: 
	            return new int[] {11, 9, -10};
	        case 2000: 
	            return new int[]  {1, -1, 1};
	        case 2001: 
	            return new int[]  {1, -1, 1};

	        default:
	            // An unknown type is logged and priced with all-positive ratios instead of raising
	            // the declared PricingException.
	            logger.error("Unknown strategy type, using buy 1 ratio for all legs");
	            return ALL_YOU_CAN_EAT;
	    }
    }


	/**
	 * Returns a non-empty array only for types 39, 66 and 67, which is the same set isSpecialType
	 * reports. Every other type gets an empty array, never null.
	 */
	public int[] getSpreadRatios(int strategyType) {
        
        switch(strategyType) {
        case 39: 
            return new int [] {1, 1};
        
        case 66: 
        case 67: 
        	return new int [] {1, 1, 1};
        
        default:
            return new int[] {};
        }
    }

    
	/**
	 * Covers the same three types as getSpreadRatios. Type 39 gets twenty 1s, 66 and 67 get eight,
	 * and everything else gets an empty array.
	 */
	public int[] getQuantityRatios(int strategyType) {
        switch(strategyType) {
        case 39: 
            return new int [] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        
        case 66: 
        case 67: 
        	return new int [] {1, 1, 1, 1, 1, 1, 1, 1};
                                              
        default:
            return new int[] {};
        }
    }



	/**
	 * The switch has no break, so the matching cases fall through to the return. Any other code
	 * leaves the flag false.
	 */
	public boolean isSpecialType(int strategyType) {
        boolean isSpecial = false;
        
        switch(strategyType) {
	        case 39: 
	        case 66: 
	        case 67: 
	        	isSpecial = true;
        }
        return isSpecial;
    }


    @Override
    public Price calculatePrice(List<Tradable> tradables, int side, int strategyType) 
    	throws PricingException {
    	
        // An unknown type does not fail here; it is priced with the all-ones fallback from
        // getLegRatios.
        int[] ratios = getLegRatios(strategyType);
    	
    	return calculatePriceFromRatios(tradables, side, ratios);
        
    }


	public Price calculatePriceFromRatios(List<Tradable> tradables, int side, int[] ratios)
			throws PricingException {
		
		double combinedPrice = 0;
        // Starts at the largest int so the first leg always replaces it. With an empty tradable
        // list, both this value and a combined price of 0 reach buildPrice unchanged.
        int minSize = Integer.MAX_VALUE;
        
        // Ratios beyond the number of tradables are ignored, but a shorter or null array is
        // rejected before any book is read.
        if(ratios == null || ratios.length < tradables.size()) {
            throw new PricingException(bundle.getString("WRONG_NUMBER_OF_LEGS"));
            
        }
        //ratios work out the side the individual leg is dealt in - any negative ratios get 
        //dealt with the opposite side.
        
        int legs = tradables.size();
        
        for(int i = 0; i < legs; i++) {
            Tradable trad = tradables.get(i);
            
            int ratio = ratios[i];

            // Only sides 0 and 1 are swapped for a negative ratio; any other side value is passed
            // to the book as given. For example, ratios {1, -2, 1} with side 0 read the legs on
            // sides 0, 1 and 0.
            int legSide = side;
            if(ratio < 0) {
                if(legSide == 0) {
                    legSide = 1;
                }
                else if(legSide == 1) {
                    legSide = 0;
                }
            }
            
            
            Price p = trad.getBookEntry(legSide, false);
            // One leg with no entry, or with zero size, leaves the whole strategy unpriceable, so
            // null is returned and buildPrice is never reached.
            if(p == null || p.getSize() == 0) {
                return null;
            }
            // With ratios {1, -2, 1} and leg prices 10, 12 and 15, this sums to 10 - 24 + 15 = 1.
            // The resulting size is the smallest size found on any leg.
            combinedPrice += ratio * p.getValue();
            if(p.getSize() < minSize) {
                minSize = p.getSize();
            }
        }

        return buildPrice(tradables, side, combinedPrice, minSize);
	}


    /**
     * @param tradables
     * @param side
     * @param combinedPrice
     * @param minSize
     * @return Price
     */
    protected abstract Price buildPrice(List<Tradable> tradables, int side, double combinedPrice, int minSize);


    /**
     * Fills are matched to strategy legs by position: fill i uses leg i. A leg's price ratio is
     * forced negative for a SELL leg, or replaced by the leg's delta for a future seen after an
     * option. The sum is returned as a price of the first fill's order tradable.
     */
    public Price calculateFillPrice(Fill[] fills, Strategy strategy) throws PricingException {
    	// For strategies besides type 108, the fills array is expected to be in the order of the legs in the strategy
    	
    	int strategyType = strategy.getTypeId();
        double combinedPrice = 0;
        double priceRatio;
        int minSize = Integer.MAX_VALUE;
        
        Price p;
        
        int strategyLegCount = strategy.getSubObjectCount();
        
        StrategyLeg leg;
        
        int legno = 0;
        
        boolean deltaFutureLeg = false;
        boolean optionSeen = false;
        
        
        
        // Fewer fills than legs is allowed, and the trailing legs are then left out of the sum.
        // More fills than legs would run past the last leg, so it is rejected here.
        if(strategyLegCount < fills.length) {
        	// if the number of fills is greater than the number of strategy legs something is clearly
        	// going on
            throw new PricingException(bundle.getString("WRONG_NUMBER_OF_LEGS"));
        }
        
        for(Fill fill: fills) { 
        	
        	// Reset for every fill, whereas optionSeen stays set once any option fill has passed.
        	// As a result, every later future fill counts as a delta leg.
        	deltaFutureLeg = false;	
        	
            if(fill.getTradable().getTradableType()==Tradable.Type.OPTION)
            {
            	optionSeen = true;
            }
            else if(optionSeen && fill.getTradable().getTradableType()==Tradable.Type.FUTURE) 
            {
            	// A future after an option in the strategy is treated as a potential delta hedge
            	deltaFutureLeg = true;
            }

        	leg = strategy.getLeg(legno++);
        	
        	priceRatio = leg.getPriceRatio();
        	
        	// A positive ratio on a SELL leg becomes negative, and one that is already negative
        	// keeps its sign. For example, a ratio of 2 on a SELL leg filled at 100.5 adds -201.
        	if(leg.getBuySell() == com.peltalor.api.Side.SELL) {
        		if(priceRatio > 0) {
        			priceRatio = -priceRatio;
        		}
        	}
        	
            p = fill.getPrice();
            if(p == null) {
                return null;
            }
            
            // For a delta leg, the leg's priceRatio and its SELL sign are both unused; only the
            // delta from getDeltaForTradable weights the fill price.
            if(deltaFutureLeg)
            {
            	//Get the delta hedge ratio for this tradable in the strategy 
                combinedPrice += (getDeltaForTradable(strategy, fill.getTradable()) * p.getValue());
            }
            else
            {
            	//strategy leg (current Leg) for fill should have same tradable
            	combinedPrice += (priceRatio * p.getValue());
            }
            
            if(p.getSize() < minSize) {
                minSize = p.getSize();
            }
        }
        
        // For type 108, the sum is divided by the number of fills, giving an average rather than a
        // ratio-weighted total.
        if(strategy.getTypeId() == 108) {
            combinedPrice = combinedPrice / fills.length;
        }

        // The labelled block lets both failure cases share the single null return after it. Only
        // the first fill's order decides which tradable builds the price.
        optimal : {
            Order order = fills[0].getOrder();
            if(order == null || order.getTradable() == null) {
                break optimal;
            }
        
            return order.getTradable().getPriceFor(combinedPrice);
        }
        return null;
        

	}

    
    /**
     * Returns the delta of the first strategy leg holding the given tradable.
     * @param strategy
     * @param tradable
     * @return the leg's delta divided by 100, or 0 if no leg holds the tradable
     */
    private double getDeltaForTradable(Strategy strategy, Tradable tradable)
    {
        // Retrieve the delta associated with the tradable on its strategy leg
    	int legCount = strategy.getLegCount();
    	// Legs are matched by reference, not equals, and the first matching leg wins.
    	for(int leg = 0; leg < legCount; leg++)
    	{
    		StrategyLeg strategyLeg = strategy.getLeg(leg);
    		if(strategyLeg.getTradable() == tradable)
    		{
    			// The stored delta is divided by 100, so a delta of 50 gives a weight of 0.5, and
    			// a fill at 20 then adds 10.
    			return strategyLeg.getDelta()/100.0;
    		}
    	}
    	// No delta if no leg holds the tradable.
    	return 0.0;
    }

	/*
	 * The members of PriceCalculator under the names it gives them.
	 */

	@Override
	public int[] getSupportedCodes(int type) throws PricingException {
		// Each of these interface methods returns exactly what the matching method above returns,
		// so changing a table changes both entry points.
		return getLegRatios(type);
	}

	@Override
	public int[] getAlternativeCodes(final int type) {
		return getSpreadRatios(type);
	}

	@Override
	public int[] getTypeCodes(int type) {
		return getQuantityRatios(type);
	}

	@Override
	public boolean isSupported(int type) {
		return isSpecialType(type);
	}

	@Override
	public Price calculatePriceFromFills(Fill[] fills, Strategy strategy) throws PricingException {
		return calculateFillPrice(fills, strategy);
	}
}
