/*
 * Comparator over leg contracts that orders first by expiry month and breaks ties by strike price,
 * with each direction chosen at construction and ANY making that key compare equal. sortAndCheck
 * sorts in place with this comparator and then uses isSorted to verify that the result meets both
 * orders independently.
 */
package com.peltalor.strategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Ordering implements Comparator {

    private MonthOrder monthOrder;
    private StrikeOrder strikeOrder;

    public static enum StrikeOrder {

        ASCENDING,
        DESCENDING,
        ANY
    }

    public static enum MonthOrder {

        NEAR_FAR,
        FAR_NEAR,
        ANY
    }

    public Ordering(MonthOrder monthOrder, StrikeOrder strikeOrder) {
        this.monthOrder = monthOrder;
        this.strikeOrder = strikeOrder;
    }

    public boolean sortAndCheck(List<LegContract> legContracts) {
        if (legContracts.size() == 0) {
            throw new IllegalArgumentException("Cannot sort empty list");
        }

        // Collections.sort is stable, so legs that tie on every active key keep their input order.
        Collections.sort(legContracts, this);
        return isSorted(legContracts);
    }

    public boolean isSorted(List<LegContract> legContracts) {
        if (legContracts.size() == 1) {
            return true;
        } else {
            LegContract currLeg = legContracts.get(0);
            // The first pass compares the first leg with itself, which yields zero. Month and
            // strike are checked separately, so with NEAR_FAR and ASCENDING the sorted legs (Jan,
            // 100) then (Feb, 90) fail on strike even though compareLegs ranks them correctly.
            for (LegContract next : legContracts) {
                if (compareMonth(currLeg, next) > 0) {
                    return false;
                }
                if (compareStrike(currLeg, next) > 0) {
                    return false;
                }
                currLeg = next;
            }
            return true;
        }
    }

    public int compareLegs(LegContract leg1, LegContract leg2) {
        int result = compareMonth(leg1, leg2);
        if (result == 0) {
            result = compareStrike(leg1, leg2);
        }
        return result;
    }

    public int compareMonth(LegContract leg1, LegContract leg2) {
        if (monthOrder == MonthOrder.NEAR_FAR) {
            return leg1.getExpiryMonth().compareTo(leg2.getExpiryMonth());
        } else if (monthOrder == MonthOrder.FAR_NEAR) {
            return leg2.getExpiryMonth().compareTo(leg1.getExpiryMonth());
        } else {
            //MonthOrder.ANY
            return 0;
        }
    }

    public int compareStrike(LegContract leg1, LegContract leg2) {
        // Double.compare orders NaN above all values and -0.0 below 0.0, unlike the less-than
        // operator.
        int result = Double.compare(leg1.getPrice(), leg2.getPrice());
        if (strikeOrder == StrikeOrder.ASCENDING) {
            return result;
        } else if (strikeOrder == StrikeOrder.DESCENDING) {
            return result * -1;
        } else {
            //StrikeOrder.ANY
            return 0;
        }
    }

    /**
     * True when the legs are equal on every key this ordering uses, for example any two legs when
     * both orders are ANY.
     */
    public boolean isTie(LegContract leg1, LegContract leg2) {
        return compareLegs(leg1, leg2) == 0;
    }

    public MonthOrder getMonthOrder() {
        return monthOrder;
    }

    public StrikeOrder getStrikeOrder() {
        return strikeOrder;
    }

    @Override
    public int compare(Object leg1, Object leg2) {
        return compareLegs((LegContract) leg1, (LegContract) leg2);
    }
}
