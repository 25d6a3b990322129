/*
 * Validates futures strategies by leg count alone: the base class acceptLegs rejects a count
 * outside the min to max range, and both hooks here accept everything, so any legs of an allowed
 * count pass.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

import org.apache.log4j.Logger;

public class FuturesStrategyLegValidator extends StrategyLegValidator {

    /**
     * Fixes the count exactly, e.g. 3 accepts only three-leg lists.
     */
    public FuturesStrategyLegValidator(int numbLegs) {
        super(numbLegs, numbLegs);
    }

    public FuturesStrategyLegValidator(int min, int max) {
        super(min, max);
    }
    
    private static Logger logger = Logger.getLogger(FuturesStrategyLegValidator.class);

    /** Accepts any first leg.
     */
    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        // Any tradable type is allowed as the first leg.
        return true;
    }

    /** Accepts any legs; only the number of legs is checked.
     * 
     */
    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        // No per-leg rule applies; only the count checked in acceptLegs matters.
        return true;
    }

}
