/*
 * Models a strategy made of fixed legs from a nested definition plus future legs that cover them.
 * Matching splits the contracts into futures and the rest. Futures fill freshly built covering
 * legs in order and the rest go to the fixed leg group. A match then requires every leg to have a
 * contract, no more futures than the definition allows, and each future's contract or expiry code
 * among the fixed legs' codes. Matching changes the legs, so an instance holds the result of its
 * latest matchesContracts call.
 */
package com.peltalor.strategy;

import com.peltalor.strategy.xmlbinding.CoveredStrategyDefinition;
import com.peltalor.strategy.xmlbinding.CoveringSide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CoveredStrategy extends AbstractStrategy
{
    private CoveredStrategyDefinition definition;

    private StrategyLegSpecGroup fixedLegs;

    private List<StrategyLeg> coveringLegs;

    CoveredStrategy(String exchange, CoveredStrategyDefinition definition)
    {
        super(exchange);
        this.definition = definition;
        fixedLegs = new StrategyLegSpecGroup();
        fixedLegs.addLegsAndGroups(definition.getStrategyDefinition()
                .getLegOrGroup());
        // Covering legs start unbound; matchesContracts rebuilds them, sized to the futures it
        // finds.
        createCoveringLegs(definition.getNumOfFutureLegs());
    }

    private void createCoveringLegs(int size)
    {
        coveringLegs = new ArrayList<StrategyLeg>(size);
        for (int i = 0; i < size; i++)
        {
            LegSpec leg = new LegSpec();
            leg.setCategory(LegType2.FUTURE);
            leg.setSide(StrategyMappings.toSideOf(definition
                    .getCoveringSide()));
            // Only an EITHER covering side makes the tenor editable, though EITHER still maps to a
            // BUY side.
            leg.setTenorEditable(definition.getCoveringSide() == CoveringSide.EITHER);
            leg.setRatio(1.0);
            leg.setQuantity(0);
            leg.setCountEditable(false);
            coveringLegs.add(leg);
        }
    }

    public String getId()
    {
        return definition.getId();
    }

    public String getCode()
    {
        return definition.getCode();
    }

    public List<StrategyLeg> getLegs()
    {
        // Fixed legs come first and covering legs after them; matchesExactly pairs contracts in
        // this order.
        List<StrategyLeg> allLegs = fixedLegs.collectLegSpecs();
        allLegs.addAll(coveringLegs);
        return allLegs;
    }

    public StrategyType getType()
    {
        return StrategyType.VOLATILITY;
    }

    public boolean isComplete()
    {
        // Matching resizes coveringLegs to the number of futures given, so surplus futures fail
        // here: a definition with 1 future leg matched against 2 futures gives 2 > 1. Fewer
        // futures than defined pass this check.
        if (coveringLegs == null
                || coveringLegs.size() > definition.getNumOfFutureLegs())
        {
            return false;
        }
        if (!super.isComplete())
        {
            return false;
        }
        // check all fixed legs are covered by a future
        if (!coversAllLegs())
        {
            return false;
        }
        return true;
    }

    private boolean coversAllLegs()
    {
        // Holds both the contract codes and the expiry codes of the bound fixed legs, mixed in one
        // set.
        Set<String> expiries = new HashSet<String>();
        for (StrategyLeg fixedLeg : fixedLegs.collectLegSpecs())
        {
            LegContract contract = fixedLeg.getContract();
            if (contract != null)
            {
                String code = contract.getContractCode();
                expiries.add(code);
                if (contract.getExpiryCode() != null)
                {
                    expiries.add(contract.getExpiryCode());
                }
            }
        }

        for (StrategyLeg leg : coveringLegs)
        {
            LegContract contract = leg.getContract();
            // A future covers if either its contract code or its expiry code is in the set; a
            // fixed leg with expiry code E1 is covered by a future whose contract code is E1.
            if (contract == null
                    || !(expiries.contains(contract.getContractCode()) || expiries
                            .contains(contract.getExpiryCode())))
            {
                return false;
            }
        }
        return true;
    }

    public boolean matchesContracts(List<LegContract> contracts)
    {
        // Clears the bindings from any earlier match first, since the instance keeps state between
        // calls.
        clearLegContracts();
        if (!hasValidContracts(contracts))
        {
            return false;
        }

        List<LegContract> unmatchedContracts = new ArrayList<LegContract>(
                contracts);
        List<LegContract> futures = new ArrayList<LegContract>();
        for (LegContract currentLeg : contracts)
        {
            if (currentLeg.getLegType() == LegType2.FUTURE)
            {
                // remove drops the first element equal to this one under LegContract.equals.
                unmatchedContracts.remove(currentLeg);
                futures.add(currentLeg);
            }
        }
        // A covered strategy needs at least one future and at least one other contract.
        if (unmatchedContracts.isEmpty() || futures.isEmpty())
        {
            return false;
        }
        if (!assignCoveringLegs(futures))
        {
            return false;
        }
        if (!fixedLegs.matches(unmatchedContracts))
        {
            return false;
        }

        return isComplete();
    }

    private boolean assignCoveringLegs(List<LegContract> futures)
    {
        // Replaces the covering legs with one unbound leg per future, so the loop binds future k
        // to leg k.
        createCoveringLegs(futures.size());
        for (LegContract future : futures)
        {
            for (StrategyLeg leg : coveringLegs)
            {
                if (leg.getContract() == null)
                {
                    // assign to first empty leg
                    leg.setContract(future);
                    break;
                }
            }
        }
        return true;
    }

    private void clearLegContracts()
    {
        for (StrategyLeg leg : coveringLegs)
        {
            leg.setContract((LegContract) null);
        }
        fixedLegs.resetMatcher();
    }

    protected Strategy2 getTemplate()
    {
        // A new instance from the same definition with nothing bound, so matching it leaves this
        // instance's legs untouched.
        return new CoveredStrategy(getExchange(), definition);
    }
}
