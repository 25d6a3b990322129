/*
 * Validates an implied crush spread: exactly three legs, the first a future, and the three legs
 * from three different commodities.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

public class ImpliedCrushSpreadValidator extends StrategyLegValidator {
    public ImpliedCrushSpreadValidator() {
        super(3,3);
    }

    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        // Repeats the count check so the method is also safe when called outside acceptLegs.
        if (allLegs.size() != 3) {
            return false;
        }

        // Commodities are compared with ==; legs of commodities A, B, A fail because legs 0 and 2
        // match.
        if (allLegs.get(0).getCommodity() == allLegs.get(1).getCommodity() ||
            allLegs.get(0).getCommodity() == allLegs.get(2).getCommodity() ||
            allLegs.get(1).getCommodity() == allLegs.get(2).getCommodity()) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        // Only the first leg must be a future; the other two are checked only for their
        // commodities.
        return firstLeg.getType() == Tradable.Type.FUTURE;
    }
}
