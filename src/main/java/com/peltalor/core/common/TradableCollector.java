package com.peltalor.core.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.peltalor.api.Strategy;

/**
 * Collects the tradables of the legs of a strategy, in leg order.
 *
 * @param <T> the type the tradables are collected as
 */
public class TradableCollector<T> {

	@SuppressWarnings("unchecked")
	public Collection<T> collect(Strategy strategy) {
		int count = strategy.getNumberOfLegs();
		List<T> tradables = new ArrayList<T>(count);
		for (int i = 0; i < count; i++) {
			// The cast is unchecked, so a wrong T fails only when an element is read. A leg
			// without a tradable adds null.
			tradables.add((T) strategy.getLeg(i).getTradable());
		}
		return tradables;
	}
}
