/*
 * Per-tradable checks on whether it may be removed or modified.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Tradable;

public interface TradableRules<T extends Tradable> {
	boolean isRemovable(T tradable);
	boolean isModifiable(T tradable);
}
