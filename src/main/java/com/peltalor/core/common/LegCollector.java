package com.peltalor.core.common;

import java.util.LinkedHashSet;
import java.util.Set;

import com.peltalor.api.Strategy;

/**
 * Collects the legs of a strategy, in leg order.
 *
 * @param <T> the type the legs are collected as
 */
public class LegCollector<T> {

	@SuppressWarnings("unchecked")
	public Set<T> collect(Strategy strategy) {
		int count = strategy.getNumberOfLegs();
		// A LinkedHashSet keeps leg order and keeps only the first of two equal legs.
		Set<T> legs = new LinkedHashSet<T>(count);
		for (int i = 0; i < count; i++) {
			legs.add((T) strategy.getLeg(i));
		}
		return legs;
	}
}
