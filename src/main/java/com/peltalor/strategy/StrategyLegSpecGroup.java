/*
 * Builds a tree of leg specifications from an XML-bound LegGroup. Each node holds its direct legs
 * and child groups, an ordering of its direct children, a set of restrictions and a matcher built
 * over that ordering. A group's month and strike settings override the inherited ordering and add
 * or remove restrictions, and each child gets a copy of the parent's set after those changes, so
 * restrictions flow downward without leaking back up. Repeated groups expand into one child per
 * occurrence, marked optional beyond the minimum count, and leg counts are computed lazily and
 * cached.
 */
package com.peltalor.strategy;

import com.peltalor.strategy.Ordering.MonthOrder;
import com.peltalor.strategy.Ordering.StrikeOrder;
import com.peltalor.strategy.xmlbinding.BuySellSide;
import com.peltalor.strategy.xmlbinding.CommodityRelationship;
import com.peltalor.strategy.xmlbinding.Leg;
import com.peltalor.strategy.xmlbinding.LegGroup;
import com.peltalor.strategy.xmlbinding.MonthOrdering;
import com.peltalor.strategy.xmlbinding.StrikeOrdering;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A group of StrategyLegs that may be nested.
 */
class StrategyLegSpecGroup implements Iterable<Object> {

    /**
     * Holds direct members only, each a leg spec or a nested group; their order is preserved and
     * is what firstLegSpec and the iterator see.
     */
    private List<Object> legsAndGroups = new ArrayList<Object>();
    private Set<Restriction> restrictions;
    private Ordering ordering; //relationship of current list of (direct-child) legs
    private boolean optional;
    /**
     * -1 marks a count not yet computed; getLegCount and getRequiredCount call recount on first
     * use.
     */
    private int legCount = -1, optionalLegCount = -1;
    private LegMatcher matcher;

    StrategyLegSpecGroup() {
        this(false);
    }

    /**
     * Creates a topmost group of legs that do not need any restrictions on the
     * relationship of the leg contracts.
     */
    StrategyLegSpecGroup(boolean optional) {
        this.optional = optional;
        // A group built this way inherits nothing: ordering is ANY on both keys and the
        // restriction set starts empty.
        ordering = new Ordering(MonthOrder.ANY, StrikeOrder.ANY);
        restrictions = new HashSet<Restriction>();
        matcher = new LegMatcher(this, ordering);
    }

    /**
     * Creates a group of StrategyLegSpecs from a LegGroup, and includes
     * restrictions from the parent group.
     */
    StrategyLegSpecGroup(Ordering parentOrdering, Set<Restriction> parentRestrictions,
            LegGroup legGroup, boolean optional) {
        this.optional = optional;
        // Stored without copying; the callers in this class pass a fresh copy, so changes made by
        // the apply methods stay local to this group and its descendants.
        this.restrictions = parentRestrictions;
        MonthOrdering month = legGroup.getMonth();
        StrikeOrdering strikes = legGroup.getStrikes();
        CommodityRelationship commodity = legGroup.getCommodity();

        // The ordering must be derived before the matcher is created, because the matcher is
        // handed the ordering field at construction.
        deriveOrdering(parentOrdering, month, strikes);
        matcher = new LegMatcher(this, ordering);

        // Restrictions are applied before children are added, because each child copies this set
        // when it is built and would otherwise miss this group's own settings.
        applyMonthRestriction(month);
        applyStrikeRestriction(strikes);
        applyCommodityRestriction(commodity);
        
        addLegsAndGroups(legGroup.getLegOrGroup());
    }

    
    StrategyLegSpecGroup(Ordering parentOrdering, Set<Restriction> parentRestrictions,
            LegGroup legGroup, int minOccurence, int maxOccurence) {
        // This form leaves optional at false; optionality is carried by the per-occurrence
        // children created in addRepeated.
        this.restrictions = parentRestrictions;
        MonthOrdering month = legGroup.getMonth();
        StrikeOrdering strikes = legGroup.getStrikes();
        CommodityRelationship commodity = legGroup.getCommodity();

        deriveOrdering(parentOrdering, month, strikes);
        matcher = new LegMatcher(this, ordering);

        applyMonthRestriction(month);
        applyStrikeRestriction(strikes);
        applyCommodityRestriction(commodity);
        
        addRepeated(legGroup.getLegOrGroup(), minOccurence, maxOccurence);
    }

    /**
     * Add the original leg specs (or group of leg specs) for each repetition.
     * Optional for leg specs with minOccurence <= i < maxOccurence.
     */
    private void addRepeated(List<Object> legsAndGroups, int minOccurence, int maxOccurence) {

        // For minOccurence 1 and maxOccurence 3 with one Leg inside, three single-leg children are
        // added: the first required and the other two optional.
        for (int i = 0; i < maxOccurence; i++) {

            boolean optional = i >= minOccurence;

            for (Object nextInGroup : legsAndGroups) {
                if (nextInGroup instanceof Leg) {
                    // Each leg is wrapped in its own group so that the optional flag, which is
                    // held per group, can differ between occurrences; that wrapper starts with ANY
                    // ordering and no restrictions.
                    StrategyLegSpecGroup nextChild = new StrategyLegSpecGroup(optional);
                    nextChild.addLeg((Leg) nextInGroup);
                    this.legsAndGroups.add(nextChild);
                } else if (nextInGroup instanceof LegGroup) {
                    StrategyLegSpecGroup nextChild = new StrategyLegSpecGroup(ordering,
                            new HashSet(restrictions), (LegGroup) nextInGroup, optional);
                    this.legsAndGroups.add(nextChild);
                }
            }
        }
        // Counts are recomputed here because members were added after any earlier count was
        // cached.
        recount();
    }

    void addLegsAndGroups(List<Object> legsAndGroups) {
        for (Object nextInGroup : legsAndGroups) {
            if (nextInGroup instanceof Leg) {
                addLeg((Leg) nextInGroup);
            } else if (nextInGroup instanceof LegGroup) {
                addGroup((LegGroup) nextInGroup);
            }
        }
        recount();
    }

    void addLeg(Leg theLeg) {
        LegSpec nextLeg = new LegSpec();
        nextLeg.setRatio(theLeg.getPriceRatio());
        nextLeg.setQuantity(theLeg.getVolumeRatio());
        nextLeg.setCountEditable(theLeg.isVolumeModifiable());
        nextLeg.setCategory(StrategyMappings.toLegType(theLeg.getType()));
        nextLeg.setSide(StrategyMappings.toSideOf(theLeg.getSide()));
        // Tenor is marked editable only when the leg's side is EITHER.
        nextLeg.setTenorEditable(theLeg.getSide() == BuySellSide.EITHER);
        legsAndGroups.add(nextLeg);
    }

    void addGroup(LegGroup theGroup) {
        
        // Repetition is used only when both bounds are present; a group with only one bound is
        // added as a single required child.
        if (theGroup.getMinOccurrences() != null && theGroup.getMaxOccurrences() != null) {
            StrategyLegSpecGroup nextChild = new StrategyLegSpecGroup(ordering, 
                    new HashSet(restrictions), theGroup, 
                    theGroup.getMinOccurrences().intValue(), 
                    theGroup.getMaxOccurrences().intValue());
            legsAndGroups.add(nextChild);
        } else {
            StrategyLegSpecGroup nextChild = new StrategyLegSpecGroup(ordering,
                    new HashSet(restrictions), theGroup, false);
            legsAndGroups.add(nextChild);
        }
    }

    /**
     * Creates a list of StrategyLegs from this group and its child groups.
     */
    List<StrategyLeg> collectLegSpecs() {
        List<StrategyLeg> legs = new ArrayList<StrategyLeg>();
        for (Object legOrGroup : legsAndGroups) {
            if (legOrGroup instanceof StrategyLeg) {
                StrategyLeg sl = (StrategyLeg) legOrGroup;
                // The condition reduces to optional and no contract, so a leg is skipped only when
                // this group is optional and the leg has no assigned contract.
                if (optional && (!optional || sl.getContract() == null)) {
                    continue;
                }
                legs.add((StrategyLeg) legOrGroup);
            } else if (legOrGroup instanceof StrategyLegSpecGroup) {
                // Child groups are flattened depth-first, so legs come out in the order they
                // appear in the tree.
                List<StrategyLeg> childLegs =
                        ((StrategyLegSpecGroup) legOrGroup).collectLegSpecs();
                legs.addAll(childLegs);
            }
        }
        return legs;
    }

    /**
     * Tests if the group satisfies all restrictions between the immediate
     * children of this group.
     */
    boolean satisfiesRestrictions() {
        // Only this group's direct members are checked; child groups hold their own sets and must
        // be checked separately. An empty set passes.
        for (Restriction rst : restrictions) {
            if (!rst.check(this)) {
                return false;
            }
        }
        return true;
    }

    private void deriveOrdering(Ordering parentOrdering, 
            MonthOrdering month,
            StrikeOrdering strikes) {
        // Starts from the parent's orders, so any key this group does not set explicitly,
        // including SAME, DIFFERENT or a missing value, is inherited.
        MonthOrder derivedMonth = parentOrdering.getMonthOrder();
        StrikeOrder derivedStrikes = parentOrdering.getStrikeOrder();

        if (month == MonthOrdering.FAR_NEAR || month == MonthOrdering.FAR_NEAR_OR_SAME) {
            derivedMonth = MonthOrder.FAR_NEAR;
        } else if (month == MonthOrdering.NEAR_FAR
                || month == MonthOrdering.NEAR_FAR_OR_SAME
                || month == MonthOrdering.CONSECUTIVE_QUARTERS) {
            // CONSECUTIVE_QUARTERS implies near-to-far month order in addition to the CONSECUTIVE
            // restriction added in applyMonthRestriction.
            derivedMonth = MonthOrder.NEAR_FAR;
        }

        if (strikes == StrikeOrdering.ASCENDING
                || strikes == StrikeOrdering.ASCENDING_OR_SAME) {
            derivedStrikes = StrikeOrder.ASCENDING;
        } else if (strikes == StrikeOrdering.DESCENDING
                || strikes == StrikeOrdering.DESCENDING_OR_SAME) {
            derivedStrikes = StrikeOrder.DESCENDING;
        }
        
        ordering = new Ordering(derivedMonth, derivedStrikes);
    }

    private void applyMonthRestriction(MonthOrdering month) {
        if (month == MonthOrdering.SAME) {
            restrictions.add(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.SAME));
            // Removal works on a new instance because Restriction equality and hash use only
            // category and criterion.
            restrictions.remove(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.DIFFERENT));
        } else if (month == MonthOrdering.FAR_NEAR
                || month == MonthOrdering.NEAR_FAR
                || month == MonthOrdering.DIFFERENT) {
            // A strict month order implies the months differ, so FAR_NEAR and NEAR_FAR add
            // DIFFERENT just as DIFFERENT itself does.
            restrictions.add(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.DIFFERENT));
            restrictions.remove(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.SAME));
        } else if (month == MonthOrdering.CONSECUTIVE_QUARTERS) {
            restrictions.add(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.CONSECUTIVE));
            restrictions.remove(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.SAME));
            restrictions.remove(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.DIFFERENT));
        } else if (month == MonthOrdering.NEAR_FAR_OR_SAME
                || month == MonthOrdering.FAR_NEAR_OR_SAME) {
            // The OR_SAME variants only drop DIFFERENT so that equal months are allowed; an
            // inherited MONTH SAME restriction is left in place.
            restrictions.remove(new Restriction(Restriction.Category.MONTH,
                    Restriction.Criteria.DIFFERENT));
        }
    }

    private void applyStrikeRestriction(StrikeOrdering strikes) {
        if (strikes == StrikeOrdering.SAME) {
            restrictions.add(new Restriction(Restriction.Category.STRIKE,
                    Restriction.Criteria.SAME));
            restrictions.remove(new Restriction(Restriction.Category.STRIKE,
                    Restriction.Criteria.DIFFERENT));
        } else if (strikes == StrikeOrdering.ASCENDING
                || strikes == StrikeOrdering.DESCENDING
                || strikes == StrikeOrdering.DIFFERENT) {
            restrictions.add(new Restriction(Restriction.Category.STRIKE,
                    Restriction.Criteria.DIFFERENT));
            restrictions.remove(new Restriction(Restriction.Category.STRIKE,
                    Restriction.Criteria.SAME));
        } else if (strikes == StrikeOrdering.ASCENDING_OR_SAME
                || strikes == StrikeOrdering.DESCENDING_OR_SAME) {
            // As with months, the OR_SAME variants only lift DIFFERENT and keep any inherited
            // STRIKE SAME.
            restrictions.remove(new Restriction(Restriction.Category.STRIKE,
                    Restriction.Criteria.DIFFERENT));
        }
    }

    private void applyCommodityRestriction(CommodityRelationship relationship) {
        // Each branch adds one commodity criterion and removes the other two, leaving exactly one
        // COMMODITY restriction; a null or other relationship keeps the inherited set.
        if (relationship == CommodityRelationship.SAME) {
            restrictions.add(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.SAME));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.DIFFERENT));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.ANY));
        } else if (relationship == CommodityRelationship.DIFFERENT) {
            restrictions.add(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.DIFFERENT));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.SAME));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.ANY));
        } else if (relationship == CommodityRelationship.ANY) {
            restrictions.add(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.ANY));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.DIFFERENT));
            restrictions.remove(new Restriction(Restriction.Category.COMMODITY,
                    Restriction.Criteria.SAME));
        }
    }

    //the following functions collect aggregate info for the group itself and its members.
    int getLegCount() {
        if (legCount == -1) {
            recount();
        }
        return legCount;
    }

    int getRequiredCount() {
        if (optionalLegCount == -1) {
            // Both counts are set together by recount, so checking one sentinel is enough.
            recount();
        }
        return legCount - optionalLegCount;
    }

    private void recount() {
        legCount = 0;
        optionalLegCount = 0;
        for (Object obj: legsAndGroups) {
            // A direct leg counts as optional exactly when this group is optional. For example, a
            // required group with one direct leg and an optional child of two legs has legCount 3,
            // optionalLegCount 2 and a required count of 1.
            if (obj instanceof StrategyLeg) {
                legCount++;
                if (optional) {
                    optionalLegCount++;
                }
            } else if (obj instanceof StrategyLegSpecGroup) {
                StrategyLegSpecGroup group = (StrategyLegSpecGroup) obj;
                legCount += group.getLegCount();
                // A nested group adds its optional legs as total minus required, or all of its
                // legs when this group is optional.
                optionalLegCount += optional ? group.getLegCount()
                        : group.getLegCount() - group.getRequiredCount();
            }
        }
    }

    boolean matches(List<LegContract> concreteLegs) {
        return matcher.match(concreteLegs);
    }

    /**
     * A convenience method that looks up the first leg, or first leg of the
     * first group, to represent group properties.
     */
    StrategyLeg firstLegSpec() {
        // Throws IndexOutOfBoundsException on a group with no members; otherwise it descends
        // through first children until it reaches a leg.
        Object topLegSource = legsAndGroups.get(0);
        if (topLegSource instanceof StrategyLeg) {
            return (StrategyLeg) topLegSource;
        } else if (topLegSource instanceof StrategyLegSpecGroup) {
            return ((StrategyLegSpecGroup) topLegSource).firstLegSpec();
        } else {
            //shouldn't happen
            return null;
        }
    }

    @Override
    public Iterator<Object> iterator() {
        return new LegsAndGroupsIterator();
    }

    boolean hasOptionalLegs() {
        // True when any leg in the subtree is optional, since the required count equals the total
        // only when optionalLegCount is zero.
        return getLegCount() != getRequiredCount();
    }

    boolean isOptional() {
        return optional;
    }

    List<Object> getLegsAndGroups() {
        return legsAndGroups;
    }

    /**
     * Clears the leg assignments of this group's matcher.
     */
    void resetMatcher() {
        matcher.clearAssignments();
    }

    private class LegsAndGroupsIterator implements Iterator<Object> {

        /**
         * Reads the live member list by index, so members added during iteration are visited and
         * no concurrent modification is detected.
         */
        int position = 0;

        @Override
        public boolean hasNext() {
            return position < legsAndGroups.size();
        }

        @Override
        public Object next() {
            return legsAndGroups.get(position++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
