/*
 * Handles market orders by sweeping the opposite side from the best price with no price limit.
 * Each level's fill is reported to the market, and the order never rests, so MatchingMarket keeps
 * no mapping for it.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.demo.DemoOrder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class MarketOrderHandler implements OrderHandler2
{

	@Override
	public PriceLevel match(DemoOrder order, MatchingMarket market)
	{
		if (order.getSide() == Side.BUY)
		{
			sweepLevels(order, market, market.getAsks());
		}
		else if (order.getSide() == Side.SELL)
		{
			sweepLevels(order, market, market.getBids());
		}
		
		return null;	// we never rest market orders
	}

	private static void sweepLevels(DemoOrder order, MatchingMarket market,
			SortedMap<Price, PriceLevel> levels)
	{
		boolean filled = false;
		List<Price> levelsToRemove = new ArrayList<Price>();
		
		for (Iterator<Map.Entry<Price, PriceLevel>> i = levels.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<Price, PriceLevel> entry = i.next();
			PriceLevel level = entry.getValue();
			int qtyRemaining = order.getRemainingLots();
			int qtyFilled = level.matchOrder(order);
			
			if (qtyFilled > 0)
			{
				market.updateTopOfBook(level.getPrice(), qtyFilled);
			}

			if (level.isEmpty())
			{
				levelsToRemove.add(entry.getKey());
			}
			
			if (qtyFilled == qtyRemaining)
			{
				filled = true;
				break;
			}
		}
		
		if (!filled)
		{
			// When every level is used up before the order fills, the unfilled rest gets this note
			// instead of resting.
			order.setPendingNote("Not enough volume in market");
		}
		
		// Emptied levels are dropped only after the loop over the map's entries has finished.
		for (Price top : levelsToRemove)
		{
			levels.remove(top);
		}
	}
	
}
