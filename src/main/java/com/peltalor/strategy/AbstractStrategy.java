/*
 * Gives strategy implementations their shared behaviour: a display name looked up by id in a
 * resource bundle, ordering by id, and equality by id, code and legs. Subclasses supply the id,
 * code, legs and a fresh template. matchesExactly runs matchesContracts on that template, then
 * requires each contract, in order, to equal the contract bound to the template's leg at the same
 * position.
 */
package com.peltalor.strategy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

abstract class AbstractStrategy implements Strategy2
{
    /**
     * A strategy whose code equals this, or is null, reports itself unsupported.
     */
    public static final String UNSUPPORTED_CODE = "?";

    private static final ResourceBundle namesBundle = ResourceBundle
            .getBundle("com.peltalor.strategy.strategy_names");

    private String exchange;

    AbstractStrategy(String exchange)
    {
        this.exchange = exchange;
    }

    public String getDisplayName()
    {
        try
        {
            return namesBundle.getString(getId());
        }
        catch (MissingResourceException e)
        {
            // A missing bundle key falls back to the raw id.
            return getId();
        }
    }

    public boolean isSupported()
    {
        String code = getCode();
        return code != null && !UNSUPPORTED_CODE.equals(code);
    }

    public boolean isComplete()
    {
        // Any leg with no bound contract makes the strategy incomplete, so a strategy with no legs
        // counts as complete.
        for (StrategyLeg legSpec : getLegs())
        {
            if (legSpec.getContract() == null)
            {
                return false;
            }
        }
        return true;
    }

    public int compareById(Strategy2 other)
    {
        return getId().compareTo(other.getId());
    }

    protected boolean hasValidContracts(List<LegContract> contracts)
    {
        // must all be same exchange
        for (LegContract contract : contracts)
        {
            // Each contract's symbol must equal the exchange given at construction; symbols X, X,
            // Y against exchange X fail on the third.
            if (!exchange.equals(contract.getSymbol()))
            {
                return false;
            }
        }
        // must all be different
        HashSet<LegContract> contractSet = new HashSet<LegContract>(contracts);
        if (contractSet.size() != contracts.size())
        {
            return false;
        }
        return true;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof Strategy2))
        {
            return false;
        }
        Strategy2 that = (Strategy2) other;
        String idString = getId();
        if (idString == null ? that.getId() != null : !idString.equals(that
                .getId()))
        {
            return false;
        }
        String codeString = getCode();
        if (codeString == null ? that.getCode() != null : !codeString
                .equals(that.getCode()))
        {
            return false;
        }
        // Legs are compared element by element in getLegs order, so the same legs in another order
        // are unequal.
        return Arrays.equals(getLegs().toArray(), that.getLegs().toArray());
    }

    public String toString()
    {
        return getDisplayName();
    }

    protected abstract Strategy2 getTemplate();

    protected String getExchange()
    {
        return this.exchange;
    }

    public boolean matchesExactly(List<LegContract> contracts)
    {
        Strategy2 template = getTemplate();

        if (!template.matchesContracts(contracts))
        {
            return false;
        }

        for (int i = 0; i < contracts.size(); i++)
        {
            // Leg i is paired with contract i, so this relies on the template's leg order
            // following the contract list's order.
            StrategyLeg legSpec = template.getLegs().get(i);
            if (!contracts.get(i).equals(legSpec.getContract()))
            {
                return false;
            }
        }
        return true;
    }

	@Override
	public int compareTo(Strategy2 o) {
		// Ordering uses the id alone, so strategies with equal ids compare as 0 even when their
		// code or legs differ.
		return compareById(o);
	}
}
