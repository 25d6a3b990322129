package com.peltalor.strategy;

import java.util.List;

/**
 * Natural ordering is by id alone, which is coarser than equals.
 */
public interface Strategy2 extends Comparable<Strategy2>
{
    /* Unique id of the strategy, also used as the key of its display name. */
    public String getId();
    
    public String getCode();

    /* Name displayed by the user interface. */
    public String getDisplayName();

    public StrategyType getType();

    public List<StrategyLeg> getLegs();

    public boolean matchesContracts(List<LegContract> contracts);
    
    /*
     * Returns true iff a strategy was constructed with exactly one
     * contract for each leg specification represented by this strategy.
     * Should not be called on a strategy which has not first
     * successfully called matchesContracts using the same set of contracts.
     */
    public boolean isComplete();

    public boolean isSupported();

	/**
	 * True only if the contracts match and each contract equals the contract at the same position
	 * in the template's legs.
	 */
	public boolean matchesExactly(List<LegContract> contracts);
}
