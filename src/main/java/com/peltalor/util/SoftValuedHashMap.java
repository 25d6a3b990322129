package com.peltalor.util;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * A hash map holding its keys strongly and its values through soft references: a value no one
 * else holds may be reclaimed under memory pressure, after which its entry is gone (get returns
 * null).
 */
@SuppressWarnings("serial")
public class SoftValuedHashMap extends ReferenceMap {

	public SoftValuedHashMap() {
		// Keys are hard references and values are soft ones; the two arguments must stay in this
		// order.
		super(ReferenceMap.HARD, ReferenceMap.SOFT);
	}
}
