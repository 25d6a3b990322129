package com.peltalor.core.common.b;

import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.common.factories.BestXFactory;
import com.peltalor.core.common.factories.PrismFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily built static tables shared by every session; the creators map gains its 4 entry on the
 * first call made with a session that is not recovering.
 */
public class SyntheticExchanges {

	private static List<Integer> syntheticExchangeList;
	private static Map<Integer, SyntheticExchangeManager.Builder> syntheticExchangeCreators;

	/**
	 * The session argument is ignored; the list always holds 22 and 4 in that order.
	 */
	public static List<Integer> getSyntheticExchangeList(Session session) {
		if (syntheticExchangeList == null) {
			syntheticExchangeList = new ArrayList<>();
			syntheticExchangeList.add(22);
			syntheticExchangeList.add(4);
		}
		return syntheticExchangeList;
	}

	public static Map<Integer, SyntheticExchangeManager.Builder> getSyntheticExchangeCreators(Session session) {
		if (syntheticExchangeCreators == null) {
			syntheticExchangeCreators = new HashMap<>();
			syntheticExchangeCreators.put(22, BestXFactory.createBuilder());
		}
		// While only recovering sessions have called, 4 has no builder; the first
		// non-recovering caller adds it.
		if (!session.isRecovering() && !syntheticExchangeCreators.containsKey(4)) {
			syntheticExchangeCreators.put(4, PrismFactory.createBuilder());
		}
		return syntheticExchangeCreators;
	}

}
