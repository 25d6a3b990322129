package com.peltalor.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches legs to strategy leg spec groups
 */
class LegMatcher {

    /**
     * The group whose direct children this matcher fills; assignments are written into its leg
     * specs and cleared again on failure.
     */
    private StrategyLegSpecGroup strategyGroup;
    private Ordering ordering;
    /**
     * Contracts beyond the group's required count, consumed as optional groups take them; reset on
     * each call to match.
     */
    private int extraLegs;

    public LegMatcher(StrategyLegSpecGroup group, Ordering ordering) {
        this.strategyGroup = group;
        this.ordering = ordering;
    }

    /**
     * Returns true only when every contract is placed and the group's restrictions hold; on any
     * false result every leg spec in the group is left with no contract.
     */
    public boolean match(List<LegContract> contracts) {
        // first sort legs according to comparator.  Then we can iterate from left to right,
        // selecting the set of legs that matches exactly to the children of the group.

        // first verify that ordering is valid
        ordering.sortAndCheck(contracts);
        // The list is sorted in place before the check, so callers see their list reordered.
        if (!ordering.isSorted(contracts)) {
            return false;
        }

        // then make sure that we have the minimum number of legs.  This is required so that any
        // leg groups with optional leg counts can be properly filled.
        if (contracts.size() > strategyGroup.getLegCount() ||
            contracts.size() < strategyGroup.getRequiredCount())
        {
            // Example: a group of 5 legs with 3 required accepts only 3 to 5 contracts.
            return false;
        }

        // With 4 contracts and 3 required, one extra leg is left for optional groups.
        extraLegs = contracts.size() - strategyGroup.getRequiredCount();
        // Working copies: assignLegs removes matched entries from both, leaving the tied remainder
        // for matchRemaining.
        List<Object> strategyLegs = new ArrayList<Object>(strategyGroup.getLegsAndGroups());
        List<LegContract> legs = new ArrayList<LegContract>(contracts);

        // remove extra optional groups
        trimGroups(strategyLegs, contracts.size());

        if (assignLegs(strategyLegs, legs)) {
            // Apparently we've matched everything at this level.
            if (matchRemaining(strategyLegs, legs, extraLegs)) {
                // sub-group has also matched
                if (!strategyGroup.satisfiesRestrictions()) {
                    clearAssignments();
                    return false;
                } else {
                    return true;
                }
            } else {
                // sub-group has not matched
                clearAssignments();
                return false;
            }
        } else {
            // we've failed to match at this level
            clearAssignments();
            return false;
        }
    }

    /**
     * Walks optional groups in order, giving each as many spare legs as it can take; a group is
     * dropped when no spare legs remain or its required count exceeds them.
     */
    private void trimGroups(List<Object> strategyLegs, int numLegs) {
        // removes any optional leg groups that cannot be filled by the
        // contract legs beyond the required count
        List<Object> remove = new ArrayList<Object>();
        int availableLegs = extraLegs;
        for (Object obj : strategyLegs) {
            if (obj instanceof StrategyLegSpecGroup) {
                StrategyLegSpecGroup group = (StrategyLegSpecGroup)obj;
                if (group.isOptional()) {
                    if (availableLegs > 0 && group.getRequiredCount() <= availableLegs) {
                        // Example: 3 spare legs and an optional group needing 2 of at most 5 takes
                        // all 3, so later optional groups are dropped.
                        availableLegs -= Math.min(availableLegs, group.getLegCount());
                    } else {
                        remove.add(group);
                    }
                }
            }
        }
        // Removal is by equality, so groups equal to a dropped one are removed too.
        strategyLegs.removeAll(remove);
    }

    /**
     * Clears every leg spec in the group, including those in nested groups.
     */
    void clearAssignments() {
        for (StrategyLeg legSpec : strategyGroup.collectLegSpecs()) {
            legSpec.setContract(null);
        }
    }

    /**
     * First pass: places every leg whose sorted position is unambiguous and leaves tied positions
     * for the backtracking search in matchRemaining.
     */
    private boolean assignLegs(List<Object> strategyLegs, List<LegContract> legs) {
        boolean[] conflicts = markConflicts(legs);

        int index = 0;
        int spareLegs = extraLegs;
        List<Object> assigned = new ArrayList<Object>();
        List<LegContract> used = new ArrayList<LegContract>();
        for (Object obj : strategyLegs) {
            if (obj instanceof StrategyLeg) {
                // we should have an exact match at this point
                // assign this leg
                if (!conflicts[index]) {
                    StrategyLeg legSpec = (StrategyLeg)obj;
                    // setContract leaves the spec empty when the contract's type does not fit,
                    // which is how a type mismatch shows up here.
                    legSpec.setContract(legs.get(index));
                    if (legSpec.getContract() != null) {
                        assigned.add(obj);
                        used.add(legs.get(index));
                    } else {
                        // the assignment has failed
                        return false;
                    }
                }
                // The index advances even for a tied leg so later positions still line up with
                // their specs.
                index++;
            } else if (obj instanceof StrategyLegSpecGroup) {
                // this group will introspect further to match legs
                StrategyLegSpecGroup childGroup = (StrategyLegSpecGroup)obj;
                int groupCount = childGroup.getLegCount();
                // Must use the same sizing as trimGroups and matchGroup, or groups would cover
                // different ranges of contracts.
                if (childGroup.hasOptionalLegs()) {
                    // include as many extra legs as the group can take
                    groupCount = Math.min(childGroup.getRequiredCount() + spareLegs, childGroup.getLegCount());
                    spareLegs -= groupCount - childGroup.getRequiredCount();
                }

                // check that there are no tied contracts in this group
                boolean accept = true;
                List<LegContract> groupContracts = new ArrayList<LegContract>();
                for (int pos = index; pos < index + groupCount; pos++) {
                    // One tied contract in the range defers the whole group to matchRemaining.
                    if (conflicts[pos]) {
                        accept = false;
                        break;
                    }
                    groupContracts.add(legs.get(pos));
                }
                // An empty range means the group takes no legs, so it is skipped and left for
                // matchRemaining.
                if (accept && groupContracts.size() > 0) {
                    // the group (and its sub-groups) match
                    if (childGroup.matches(groupContracts)) {
                        used.addAll(groupContracts);
                        assigned.add(childGroup);
                        if (childGroup.hasOptionalLegs()) {
                            // consume extra legs
                            extraLegs -= groupCount - childGroup.getRequiredCount();
                        }
                    } else {
                        return false;
                    }
                }
                // Advances past the group's range whether it was matched or deferred.
                index += groupCount;
            }
        }
        // Removal is by equality, so a contract equal to a used one is removed as well.
        legs.removeAll(used);
        strategyLegs.removeAll(assigned);

        return true;
    }

    /**
     * Flags both members of each adjacent tied pair; with the list sorted, every run of ties is
     * flagged.
     */
    private boolean[] markConflicts(List<LegContract> legs) {
        boolean[] conflicts = new boolean[legs.size()];
        for (int i = 1; i < legs.size(); i++) {
            if (ordering.isTie(legs.get(i), legs.get(i - 1))) {
                conflicts[i] = true;
                conflicts[i - 1] = true;
            }
        }
        return conflicts;
    }

    /**
     * Backtracking search over the specs and contracts left after assignLegs; succeeds only when
     * both run out together.
     */
    private boolean matchRemaining(List<Object> strategyLegs, List<LegContract> legs, int optionalContracts) {
        if (strategyLegs.isEmpty() && legs.isEmpty()) {
            return true;
        } else if (strategyLegs.isEmpty() != legs.isEmpty()) {
            return false;
        }

        List<Object> theseLegs = new ArrayList<Object>(strategyLegs);
        Object pop = theseLegs.remove(0);

        if (pop instanceof StrategyLeg) {
            return matchLeg((StrategyLeg)pop, theseLegs, legs, optionalContracts);
        } else if (pop instanceof StrategyLegSpecGroup) {
            return matchGroup((StrategyLegSpecGroup)pop, theseLegs, legs, optionalContracts);
        } else {
            // unknown object type
            return false;
        }
    }

    /**
     * Tries each contract tied with the first one in turn, stopping at the first that is not tied,
     * since sorting puts tied contracts together.
     */
    private boolean matchLeg(StrategyLeg strategyLeg, List<Object> strategyLegs, List<LegContract> legs, int optionalContracts) {
        LegContract matchTo = legs.get(0);
        for (LegContract leg : legs) {
            if (!ordering.isTie(matchTo, leg)) {
                return false;
            }
            strategyLeg.setContract(leg);
            if (strategyLeg.getContract() != null) {
                // the assignment has succeeded
                List<LegContract> unused = new ArrayList<LegContract>(legs);
                unused.remove(leg);
                if (matchRemaining(strategyLegs, unused, optionalContracts)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives a group every contract ranked before its last slot, then tries each combination of the
     * contracts tied at that boundary.
     */
    private boolean matchGroup(StrategyLegSpecGroup group, List<Object> strategyLegs, List<LegContract> remaining, int optionalContracts) {
        int groupCount = group.getLegCount();
        if (group.hasOptionalLegs()) {
            // only include supplemental contracts
            groupCount = Math.min(group.getRequiredCount() + optionalContracts, group.getLegCount());
        }

        // Also guards the index below against a count larger than the list.
        if (groupCount > remaining.size()) {
            return false;
        }

        // all legs prior to this one must be used
        LegContract last = remaining.get(groupCount - 1);
        List<LegContract> used = new ArrayList<LegContract>();
        for (LegContract leg : remaining) {
            if (ordering.compareLegs(leg, last) < 0) {
                used.add(leg);
            } else {
                break;
            }
        }

        // find all tied legs to the last one
        List<LegContract> tied = new ArrayList<LegContract>();
        for (LegContract leg : remaining) {
            if (ordering.isTie(leg, last)) {
                tied.add(leg);
            } else if (ordering.compareLegs(leg, last) > 0) {
                break;
            }
        }

        int requiredTied = (groupCount - used.size());
        CombinationGenerator generator = new CombinationGenerator(tied.size(), requiredTied);
        while (generator.hasNext()) {
            // pop the next set of tied legs into the list
            List<LegContract> list = new ArrayList<LegContract>(used);
            int[] next = generator.next();
            for (int j : next) {
                list.add(tied.get(j));
            }

            if (group.matches(list)) {
                // group has matched this combination of tied contracts
                List<LegContract> unused = new ArrayList<LegContract>(remaining);
                unused.removeAll(list);
                int extra = optionalContracts;
                if (group.hasOptionalLegs()) {
                    // Charges the spare legs this group took before the rest are matched.
                    extra -= groupCount - group.getRequiredCount();
                }
                if (matchRemaining(strategyLegs, unused, extra)) {
                    // successful match
                    return true;
                }
            }
        }
        // this group has no successful match
        return false;
    }
}
