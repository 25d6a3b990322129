package com.peltalor.core.common.strategyval;

import com.peltalor.api.Tradable;

import java.util.List;

/** All Strategy Leg Validator's should extend this class.
 */
public abstract class StrategyLegValidator {

	/**
	 * -1 means unset; with the no-arg constructor max is -1, so every non-empty set fails the size
	 * check.
	 */
	private int maxNumberOfLegs = -1;
	private int minNumberOfLegs = -1;

    /** Creates a new StrategyLegValidator with the min and max
     * number of legs left unset (-1).
     */
	public StrategyLegValidator() {
	}

    /** Creates a new StrategyLegValidator with the given max and
     * minimum number of legs.
     * 
     * @param min Minimum number of legs in a strategy set.
     * @param max Maximum number of legs in a strategy set.
     */
	public StrategyLegValidator(int min, int max) {
		this.maxNumberOfLegs = max;
		this.minNumberOfLegs = min;
	}

	/** Returns true if the given list of legs represent
	 *  a valid strategy set for this validator.
	 * 
	 * @param legs List of tradables to check.
	 * @return Whether the given list of tradables is valid for this strategy set.
	 */
	public boolean acceptLegs(List<Tradable> legs) {
        // Bounds are inclusive.
        if (legs.size() < minNumberOfLegs || legs.size() > maxNumberOfLegs) {
            return false;
        }

        // Empty lists only get past the size check when min is at most 0, and then get(0) throws.
        if (! checkFirstLeg(legs.get(0))) {
            return false;
        }

        // Subclasses rely on this order: checkAllLegs runs only after the size and first-leg
        // checks pass.
        if (! checkAllLegs(legs)) {
            return false;
        }

        return true;
	}

    /** Check a specific validator rule for the first leg.
     *
     * @param firstLeg First leg to check.
     * @return Whether the given first leg meets the requirements of this validator.
     */
	protected abstract boolean checkFirstLeg(Tradable firstLeg);

    /** Check a specific validator rule for a list of tradables.
     *
     * @param allLegs List of tradables to check.
     * @return Whether the given list of tradables meets the requirements
     *  of the validator.
     */
    protected abstract boolean checkAllLegs(List<Tradable> allLegs);

    public int getMin() {
        return minNumberOfLegs;
    }

    public int getMax() {
        return maxNumberOfLegs;
    }
}
