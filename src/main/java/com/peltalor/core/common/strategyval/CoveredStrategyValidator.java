package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.LinkedList;
import java.util.List;

/** Options strategy covered by futures: the min/max number of legs is
 * the underlying options strategy's plus the covering futures.
 */
public class CoveredStrategyValidator extends StrategyLegValidator {

    OptionsStrategyValidator optionsStrategyValidator;
    int numbOfCoveringFutures;

    public CoveredStrategyValidator(OptionsStrategyValidator optionsStrategyValidator) {
        this(optionsStrategyValidator, 1);
    }

    public CoveredStrategyValidator(OptionsStrategyValidator optionsStrategyValidator, int numbCovered) {
        // The minimum adds one future and the maximum adds numbCovered, so with a 2-leg options
        // strategy and 1 future, 3 legs are allowed.
        super(optionsStrategyValidator.getMin() + 1, optionsStrategyValidator.getMax() + numbCovered);
        this.optionsStrategyValidator = optionsStrategyValidator;
        this.numbOfCoveringFutures = numbCovered;
    }
    
    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        return optionsStrategyValidator.checkFirstLeg(firstLeg);        
    }

    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        // pull the options off the front of the list;
        // the rest should all be futures, up to the number covered futures.
        List<Tradable> options = new LinkedList<>();
        int i = 0;
        for (; i < allLegs.size(); i++) {
            if (allLegs.get(i).getType() == Tradable.Type.OPTION) {
                options.add(allLegs.get(i));
            } else {
                // A non-option found earlier than the last numbOfCoveringFutures positions fails
                // the set.
                if (i < allLegs.size() - numbOfCoveringFutures) {
                    return false;
                } else {
                    break;
                }
            }
        }
        // At least one covering leg must follow the options, and none of those may be an option.
        if (i == allLegs.size()) {
            return false;
        }
        for (; i < allLegs.size(); i++) {
            if (allLegs.get(i).getType() == Tradable.Type.OPTION) {
                return false;
            }
        }
        return optionsStrategyValidator.acceptLegs(options);
    }
}
