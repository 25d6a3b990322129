package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * Validates an option strip of 2 to 20 legs, all options sharing one subtype, with futures allowed
 * only when covered.
 */
public class OptionStripStrategyLegValidator extends StrategyLegValidator {
    /**
     * Subtype code that the first leg and every option leg must match.
     */
    private int optionsType;
    private boolean covered = false;

    public OptionStripStrategyLegValidator(int optionsType) {
        super(2, 20);
        this.optionsType = optionsType;
    }
    
    public OptionStripStrategyLegValidator(int optionsType, boolean covered) {
        super(2, 20);
        this.optionsType = optionsType;
        this.covered = covered;
    }

    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        // Only the subtype is compared here; the option check happens per leg in checkAllLegs.
        return firstLeg.getSubtype() == optionsType;
    }

    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        for (Tradable leg : allLegs) {
            // An option leg of another subtype rejects the whole strip.
            if (leg.getType() == Tradable.Type.OPTION) {
                if (leg.getSubtype() != optionsType) {
                    return false;
                }    
            } 
            // A future fails unless covered, and legs of any other type are not checked, so they
            // pass.
            if (leg.getType() == Tradable.Type.FUTURE) {
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }
}
