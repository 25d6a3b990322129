/*
 * Categories a strategy reports from getType, each with a lowercase label.
 */
package com.peltalor.strategy;

public enum StrategyType {

	FUTURE("future"),
	OPTION("option"),
	VOLATILITY("volatility"),
	OTHER("other");

	@SuppressWarnings("unused")
	private final String label;

	private StrategyType(String label) {
		this.label = label;
	}
	
}
