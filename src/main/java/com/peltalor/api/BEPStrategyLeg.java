/*
 * Gives each strategy leg access to the leg spec it was built from.
 */
package com.peltalor.api;

public interface BEPStrategyLeg extends StrategyLeg
{
    public BEPLegSpec getSpec();
}
