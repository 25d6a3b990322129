/*
 * Validates plain options strategies. Each leg position has a required option subtype, and the leg
 * count must equal the number of positions. Every leg must be an Option matching its position's
 * subtype, with -1 matching any. The legs must span different contract months exactly when the
 * strategy is a calendar.
 */
package com.peltalor.core.common.strategyval;

import com.peltalor.api.Contract;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.util.List;

public class OptionsStrategyValidator extends StrategyLegValidator {

    /**
     * One required subtype per leg position; its length also sets the min and max leg count.
     */
    private int[] optionTypes;
    private boolean isCalendar;

    public OptionsStrategyValidator(int[] optionTypes, boolean isCalendar) {
        super(optionTypes.length, optionTypes.length);
        this.optionTypes = optionTypes;
        this.isCalendar = isCalendar;
    }

    /**
     * Uses one subtype for every position; for example, type T with legs 3 gives {T, T, T}.
     */
    public OptionsStrategyValidator(int optionType, int legs, boolean isCalendar) {
        super(legs, legs);
        optionTypes = new int[legs];
        for (int i = 0; i < legs; i++) {
            optionTypes[i] = optionType;
        }
        this.isCalendar = isCalendar;
    }

    /** All options strategies begin with an option
     */
    @Override
    protected boolean checkFirstLeg(Tradable firstLeg) {
        if (! (firstLeg instanceof Option)) {
            return false;
        }
        // Unlike later positions, the first position has no -1 wildcard here, so a -1 there
        // rejects every first leg.
        return firstLeg.getSubtype() == optionTypes[0];
    }

    /** Make sure all legs are options of the expected types (-1 matches any)
     * and that they span different delivery months only for calendar strategies.
     */
    @Override
    protected boolean checkAllLegs(List<Tradable> allLegs) {
        // The cast relies on checkFirstLeg having already passed, as acceptLegs runs it before
        // this method.
        Option o = (Option) allLegs.get(0);
        Contract dm = o.getContractMonths();
        // Becomes true once any leg's contract months differ from the first leg's by equals.
        boolean differentMonths = false;
        Option option;
        Contract thisMonth;
        int reqOptionType;
        int i = 0;

        for (Tradable t: allLegs) {
            if (t instanceof Option) {
            	option = (Option)t;
            	thisMonth = option.getContractMonths();
            	if (!thisMonth.equals(dm)) {
            		differentMonths = true;
            	}
                // i walks optionTypes in step with the legs; acceptLegs keeps the list no longer
                // than the array.
                reqOptionType = optionTypes[i++];
                if (reqOptionType != option.getSubtype() && reqOptionType != -1) {
                    return false;
                }
            } else {
                // A non-option leg anywhere rejects the strategy.
                return false;
            }
        }
        // With isCalendar false, legs in March and June set differentMonths true and are rejected;
        // with isCalendar true, all legs in one month are rejected.
        return differentMonths == isCalendar;
    }
}
