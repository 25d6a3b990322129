/*
 * Handles limit orders. An order is matched against the opposite side from the best price while
 * each level is no worse than the order's limit, and any unfilled remainder rests in a FIFO level
 * at its own price on its own side. The returned level tells MatchingMarket where the order rests;
 * null means it filled completely.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.demo.DemoOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class LimitOrderHandler implements OrderHandler2
{
	private DescendingPriceComparator descendingComparator = new DescendingPriceComparator();
	private AscendingPriceComparator ascendingComparator= new AscendingPriceComparator();
	
	@Override
	public PriceLevel match(DemoOrder order, MatchingMarket market)
	{
		PriceLevel level = null;
		
		Price price = order.getOrderInfo().getPrice();
		SortedMap<Price, PriceLevel> bids = market.getBids();
		SortedMap<Price, PriceLevel> asks = market.getAsks();

		if (order.getSide() == Side.BUY)
		{
			if (!matchLevels(order, market, asks, ascendingComparator))
			{
				level = bids.get(price);
				if (level == null)
				{
					level = OrderRouter2.createPriceLevel(order);
					bids.put(price, level);
				}
				
				// addOrder counts only the remaining lots, so a partly filled order adds just its
				// unfilled part to the level volume.
				level.addOrder(order);
			}
		}
		else if (order.getSide() == Side.SELL)
		{
			if (!matchLevels(order, market, bids, descendingComparator))
			{
				level = asks.get(price);
				if (level == null)
				{
					level = OrderRouter2.createPriceLevel(order);
					asks.put(price, level);
				}
				
				level.addOrder(order);
			}
		}
		
		return level;
	}
	
	private static boolean matchLevels(DemoOrder order, MatchingMarket market,
			SortedMap<Price, PriceLevel> levels, Comparator<Price> comparator)
	{
		Price price = order.getOrderInfo().getPrice();
		boolean filled = false;
		List<Price> levelsToRemove = new ArrayList<Price>();
		for (Iterator<Map.Entry<Price, PriceLevel>> i = levels.entrySet().iterator(); i
				.hasNext();)
		{
			Map.Entry<Price, PriceLevel> entry = i.next();
			Price levelPrice = entry.getKey();
			PriceLevel level = entry.getValue();

			// A buy walks ascending asks and stops at the first ask above its limit; a sell walks
			// descending bids and stops at the first bid below it. Example: a buy at 101 against
			// asks 100, 101 and 102 matches at 100 and 101 only.
			if (comparator.compare(levelPrice, price) > 0)
			{
				break;
			}

			int qtyRemaining = order.getRemainingLots();
			int qtyFilled = level.matchOrder(order);
			if (qtyFilled > 0)
			{
				market.updateTopOfBook(levelPrice, qtyFilled);
			}

			if (level.isEmpty())
			{
				levelsToRemove.add(levelPrice);
			}

			// Remaining lots are read before matching, so equality means this level absorbed the
			// whole order.
			if (qtyFilled == qtyRemaining)
			{
				filled = true;
				break;
			}
		}

		for (Price top : levelsToRemove)
		{
			levels.remove(top);
		}
		
		return filled;
	}

}
