package com.peltalor.core.common;

import java.util.ArrayList;
import java.util.List;

import com.peltalor.api.Strategy;

/**
 * Gives the tradables of the legs of a strategy, in leg order, for iterating over them.
 *
 * @param <T> the type the tradables are iterated as
 */
public class CollectionAdapter<T> {

	/**
	 * @return the tradable of each leg of the strategy, in leg order; a snapshot, so the strategy
	 *         may change while the caller iterates
	 */
	@SuppressWarnings("unchecked")
	public Iterable<T> getStrategyLegTradableIterable(Strategy strategy) {
		int count = strategy.getNumberOfLegs();
		List<T> tradables = new ArrayList<T>(count);
		for (int i = 0; i < count; i++) {
			// The cast to T is unchecked, so a wrong type argument only fails where the caller
			// uses an element.
			tradables.add((T) strategy.getLeg(i).getTradable());
		}
		return tradables;
	}
}
