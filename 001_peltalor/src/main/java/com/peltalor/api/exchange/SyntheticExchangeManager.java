/*
 * Contract for managing one synthetic exchange: it exposes the exchange, its tradables list and
 * its synthetic order manager. It creates, modifies, looks up and removes tradables of type T
 * built from source objects of type S. Builder creates a manager for a session and stores one.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;

public interface SyntheticExchangeManager<T extends Tradable, S>
{
	public interface Builder
	{
		public SyntheticExchangeManager create(Session session);
		public void store(SyntheticExchangeManager syntheticExchangeManager);
	}
	public Exchange getExchange();
	public ListModel getTradables();
	public SyntheticOrderManager getSyntheticOrderManager();

	public T createTradable(S obj);
	/**
	 * Takes the existing tradable plus the new source data and returns the resulting tradable.
	 */
	public T modifyTradable(T modifyTradable, S obj);
	public T getTradableFromCode(String code);
	public void addToOrderManager(OrderManager orderManager);
	public void removeTradable(T t);
}
