/*
 * Validates an inter-commodity spread: exactly two legs, the first a future, and the two legs of
 * different commodities compared with ==.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

public class InterCommodityValidator extends StrategyLegValidator {
    public InterCommodityValidator() {
        super(2,2);
    }

    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        return firstLeg.getType() == Tradable.Type.FUTURE;
    }

    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        // Repeats the count check so checkAllLegs holds on its own when called outside acceptLegs.
        if (allLegs.size() != 2) {
            return false;
        }

        if (allLegs.get(0).getCommodity() == allLegs.get(1).getCommodity()) {
            return false;
        }

        return true;
    }
}
