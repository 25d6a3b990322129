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
 * Lazily built static tables shared by every session; only the first caller's session is ever
 * consulted.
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
			// Decided once: if the first caller's session is recovering, 4 never gets a builder,
			// even though the list still names it.
			if (!session.isRecovering()) {
				syntheticExchangeCreators.put(4, PrismFactory.createBuilder());
			}
		}
		return syntheticExchangeCreators;
	}

}
