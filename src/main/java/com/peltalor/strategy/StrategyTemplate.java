package com.peltalor.strategy;

/**
 * The description of a strategy that a {@link com.peltalor.api.StrategyCreator} creates on the
 * exchange, or compares an existing strategy with.
 */
public interface StrategyTemplate {
}
