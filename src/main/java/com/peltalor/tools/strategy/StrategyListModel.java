/*
 * Sorted list of strategies that also holds the leg contracts they are checked against. removeAll
 * empties both. setStrategies stores the legs, then calls matchesContracts on each item, which
 * must be a Strategy2.
 */
package com.peltalor.tools.strategy;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;
import com.peltalor.util.SortedListModel;

import java.util.List;

public class StrategyListModel extends SortedListModel
{
	public List<LegContract> strategies;

	@Override
	public void removeAll()
	{
		super.removeAll();
		if(strategies!=null)
			strategies.clear();
	}

	public List<LegContract> getStrategies()
	{
		return strategies;
	}

	public void setStrategies(List<LegContract> strategies)
	{
		this.strategies = strategies;
		for(int i=0; i<size(); i++)
			((Strategy2) getItem(i)).matchesContracts(this.strategies);
	}
}
