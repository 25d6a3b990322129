package com.peltalor.api;

/**
 * Interface used for all strategy specs.
 */
public interface StrategySpec2 extends Order
{

}
