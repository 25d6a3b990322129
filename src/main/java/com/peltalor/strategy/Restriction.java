/*
 * Checks one relationship, on one category of leg property (commodity, expiry month or strike
 * text), across the direct members of a leg group. check turns the group into a list of leg
 * contracts via collectLegs, maps each contract to a key with keyOf, and tests the keys according
 * to the criterion. Instances compare by category and criterion, so a new instance can be used to
 * find or remove an equal one in a set.
 */
package com.peltalor.strategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Restriction {

    private Category category;
    private Criteria criteria;

    public static enum Criteria {

        SAME,
        DIFFERENT,
        ANY,
        CONSECUTIVE
    }

    public static enum Category {

        COMMODITY,
        MONTH,
        STRIKE
    }

    public Restriction(Category category, Criteria criteria) {
        // CONSECUTIVE is tested with isAdjacentTo on whole leg contracts rather than on a key, and
        // is accepted only for category MONTH.
        if (criteria == Criteria.CONSECUTIVE) {
            if (category != Category.MONTH) {
                throw new UnsupportedOperationException("CONSECUTIVE check only supported for "
                        + "category MONTH");
            }
        }
        this.category = category;
        this.criteria = criteria;
    }

    public boolean check(StrategyLegSpecGroup legGroup) {
        if (criteria == Criteria.SAME) {
            return allSame(legGroup);
        } else if (criteria == Criteria.DIFFERENT) {
            return allDifferent(legGroup);
        } else if (criteria == Criteria.ANY) {
            // ANY still rejects mixed groups: keys A, A, B are neither all the same nor all
            // different, so this returns false.
            return allSame(legGroup) || allDifferent(legGroup);
        } else if (criteria == Criteria.CONSECUTIVE) {
            return allConsecutive(legGroup);
        }
        return true;
    }

    private boolean allSame(StrategyLegSpecGroup legGroup) {
        List<LegContract> contractsFromGroup = collectLegs(legGroup);
        // A null list (a required member without a contract) or an empty one (every member
        // optional and unfilled) fails the check.
        if (contractsFromGroup == null || contractsFromGroup.isEmpty()) {
            return false;
        }
        Object sameKey = keyOf(contractsFromGroup.get(0));
        for (LegContract next : contractsFromGroup) {
            Object nextKey = keyOf(next);
            // A null key fails even when the first key is also null.
            if (nextKey != null && nextKey.equals(sameKey)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean allDifferent(StrategyLegSpecGroup legGroup) {
        List<LegContract> contractsFromGroup = collectLegs(legGroup);
        if (contractsFromGroup == null || contractsFromGroup.isEmpty()) {
            return false;
        }
        Set<Object> diffKeys = new HashSet<Object>();
        for (LegContract next : contractsFromGroup) {
            Object nextKey = keyOf(next);
            if (nextKey == null || diffKeys.contains(nextKey)) {
                return false;
            } else {
                diffKeys.add(nextKey);
            }
        }
        return true;
    }

    private boolean allConsecutive(StrategyLegSpecGroup legGroup) {
        List<LegContract> contractsFromGroup = collectLegs(legGroup);
        if (contractsFromGroup == null || contractsFromGroup.isEmpty()) {
            return false;
        }
        if (contractsFromGroup.size() == 1) {
            return true;
        }
        // Only neighbours in list order are compared, so the members must already be in month
        // order for this to pass.
        for (int i = 1; i < contractsFromGroup.size(); i++) {
            LegContract prev = contractsFromGroup.get(i - 1);
            LegContract curr = contractsFromGroup.get(i);
            if (prev == null || curr == null || !prev.isAdjacentTo(curr)) {
                return false;
            }
        }
        return true;
    }

    private Object keyOf(LegContract lc) {
        if (lc == null) {
            return null;
        }
        if (category == Category.COMMODITY) {
            String calendarCode = lc.getExpiryCode();
            // The expiry code is preferred, and the contract code is used when the expiry code is
            // null.
            return calendarCode == null ? lc.getContractCode() : calendarCode;
        } else if (category == Category.MONTH) {
            return lc.getExpiryMonth();
        } else if (category == Category.STRIKE) {
            // Strikes are compared as text, so two prices count as the same only when their text
            // matches exactly.
            return lc.getPriceText();
        }
        return null; //shouldn't happen
    }

    /**
     * Collects a list of LegContracts from a group. If the group is filled with optional legs
     * for which no leg contract has been assigned, they are not present in the collection, which
     * may result in an empty list if all legs are optional.
     * 
     * If one of the direct members of the group does not have an assigned leg contract (which 
     * means, the group or leg does not satisfy the optional criterion), the returned list 
     * is null.
     */
    private List<LegContract> collectLegs(StrategyLegSpecGroup legGroup) {
        List<LegContract> contractsFromGroup = new ArrayList<LegContract>();
        // A nested group contributes only the contract of its first leg, found by firstLegSpec.
        for (Object member : legGroup) {
            StrategyLeg firstLegContract = null;
            if (member instanceof StrategyLeg) {
                firstLegContract = (StrategyLeg) member;
                if (firstLegContract.getContract() == null) {
                    return null;
                }
            } else if (member instanceof StrategyLegSpecGroup) {
                StrategyLegSpecGroup slg = (StrategyLegSpecGroup) member;
                firstLegContract = slg.firstLegSpec();
                if (firstLegContract.getContract() == null) {
                    //conditionally optional group
                    if (slg.isOptional()) {
                        continue;
                    }
                    //not optional
                    return null;
                }
            }
            contractsFromGroup.add(firstLegContract.getContract());
        }
        return contractsFromGroup;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Restriction) {
            Restriction rst = (Restriction) obj;
            return category == rst.category && criteria == rst.criteria;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal restrictions have equal category and criterion
        // ordinals; for example MONTH with DIFFERENT gives 1 + 1 * 10 = 11.
        return category.ordinal() + criteria.ordinal() * 10;
    }
}
