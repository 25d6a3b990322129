/*
 * Keeps TickData in two separate maps, keyed by int id or by enum id, so equal-looking ids added
 * through different overloads never collide, and a getter returns null for an unknown id.
 */
package com.peltalor.core.common.ticks;

import java.util.HashMap;
import java.util.Map;

public class TickDataHolder {
	
	private Map<Integer,TickData> intMap = new HashMap<Integer,TickData>();
	private Map<Enum, TickData> enumMap = new HashMap<Enum, TickData>();
	
	/**
	 * Adding again under the same id replaces the earlier entry.
	 */
	public void addTickData(TickData data, int dataId) {
		intMap.put(dataId, data);
	}
	
	public void addTickData(TickData data, Enum dataId) {
		enumMap.put(dataId, data);
	}
	
	public TickData getTickData(int dataId) {
		return intMap.get(dataId);
	}
	public TickData getTickData(Enum dataId) {
		return enumMap.get(dataId);
	}
}
