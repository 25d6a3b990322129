/*
 * Wraps a parsed strategy definition for one exchange, giving its id and code and turning its legs
 * and nested groups into a leg spec group used for matching. getLegs flattens that group, and
 * getType classifies the strategy from the leg types it finds. matchesContracts resets the group's
 * matcher before each check, and getTemplate builds a fresh instance from the same definition so
 * the copy gets its own leg specs.
 */
package com.peltalor.strategy;

import com.peltalor.strategy.xmlbinding.StrategyDefinition;

import java.util.List;

class DefinedStrategy extends AbstractStrategy {

    private StrategyDefinition definition;
    private StrategyLegSpecGroup legGroup;

    DefinedStrategy(String exchange, StrategyDefinition definition) {
        super(exchange);

        this.definition = definition;

        // build the leg spec group from the definition's legs and groups
        legGroup = new StrategyLegSpecGroup();
        legGroup.addLegsAndGroups(definition.getLegOrGroup());
    }

    @Override
    public String getId() {
        return definition.getId();
    }

    @Override
    public String getCode() {
        return definition.getCode();
    }

    @Override
    public List<StrategyLeg> getLegs() {
        return legGroup.collectLegSpecs();
    }

    @Override
    public StrategyType getType() {
        // Only FUTURE and the four call/put types are counted. For example, a FUTURE leg plus a
        // CALL leg gives VOLATILITY, while legs typed OPTION or ANY count as neither, so a
        // strategy made only of them is OTHER.
        boolean hasFuture = false;
        boolean hasOption = false;
        for (StrategyLeg leg : getLegs()) {
            if (leg.getLegType() == LegType2.FUTURE) {
                hasFuture = true;
            } else if (leg.getLegType() == LegType2.CALL || leg.getLegType() == LegType2.PUT ||
                       leg.getLegType() == LegType2.CALL_WEEKLY || leg.getLegType() == LegType2.PUT_WEEKLY)
            {
                hasOption = true;
            }
        }
        if (hasFuture && !hasOption) {
            return StrategyType.FUTURE;
        } else if (hasOption && !hasFuture) {
            return StrategyType.OPTION;
        } else if (hasFuture && hasOption) {
            return StrategyType.VOLATILITY;
        } else {
            return StrategyType.OTHER;
        }
    }

    @Override
    public boolean matchesContracts(List<LegContract> contracts) {
        // The reset runs before every check, including checks that then fail the contract
        // validation step.
        legGroup.resetMatcher();

        if (!hasValidContracts(contracts)) {
            return false;
        }

        if (!legGroup.matches(contracts)) {
            return false;
        }

        // Passing the group match is not enough on its own; the inherited completeness check has
        // the final say.
        return isComplete();
    }

    @Override
    protected Strategy2 getTemplate() {
        return new DefinedStrategy(getExchange(), definition);
    }
}
