/*
 * Represents a delivery month split into weekly variants. The variant number is reported as the
 * strike count and appended to the short name, so variant 2 gives the base short name followed by
 * " W2".
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExtendedContract;

class JWeeklyDeliveryMonth extends JDeliveryMonth implements ExtendedContract {

    JWeeklyDeliveryMonth(JCommodity com1, int pYear, int pMonth, int var) {
        super(com1, pYear, pMonth);
        cachedShortName = null;
        variant = var;
    }

    @Override
    public int getStrikeCount() {
        return variant;
    }

    @Override
    public String getShortDisplayName() {
        return super.getShortDisplayName() + " W" + variant; // NON-NLS
    }
}
