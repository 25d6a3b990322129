/*
 * Contract for managing one kind of tradable on a synthetic exchange, where T is the tradable type
 * and S the data a tradable is created or modified from.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;

public interface SyntheticExchangeManager<T extends Tradable,S> {

	Exchange getExchange();

	ListModel getTradables();

	SyntheticOrderManager getSyntheticOrderManager();

	T createTradable(S s);

	T modifyTradable(T tradable, S s);

	T getTradableFromCode(String code);

	void addToOrderManager(OrderManager orderManager);

	void removeTradable(T tradable);

	/**
	 * Creates a manager for a session and stores a given manager.
	 */
	public interface Builder {
		SyntheticExchangeManager create(Session session);
		void store(SyntheticExchangeManager syntheticExchangeManager);
	}
}
