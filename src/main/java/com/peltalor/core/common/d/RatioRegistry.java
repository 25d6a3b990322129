/*
 * Maps enum keys to Ratio objects; putRatio replaces an earlier ratio for the same key, and
 * getRatio returns null for unknown keys.
 */
package com.peltalor.core.common.d;

import java.util.HashMap;
import java.util.Map;

public class RatioRegistry {
	
	private Map<Integer, Ratio> byIndex = new HashMap<Integer, Ratio>();
	
	private Map<Enum, Ratio> byKey = new HashMap<Enum, Ratio>();
	

	public void putRatio(Ratio r, Enum e) {
		this.byKey.put(e, r);
	}
	
	public Ratio getRatio(Enum e) {
		return byKey.get(e);
	}
}
