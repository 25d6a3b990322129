/*
 * Matches an incoming order against the orders resting at one price, oldest first. Each resting
 * order is filled in turn, and the incoming order is filled by the same amounts at this level's
 * price, until the incoming order is exhausted or the queue runs out.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;
import com.peltalor.api.demo.DemoOrder;

import java.util.LinkedList;
import java.util.List;

public class FifoPriceLevel extends AbstractPriceLevel
{

	public FifoPriceLevel(Price price)
	{
		super(price);
	}

	@Override
	public int matchOrder(DemoOrder order)
	{
		int originalQty = order.getRemainingLots();
		int qtyRemaining = originalQty;
		List<DemoOrder> ordersToRemove = new LinkedList<DemoOrder>();
		
		// Example: resting orders of 3 then 5 lots and an incoming 6. The first is filled fully
		// and queued for removal; the second gets 3 and keeps 2. Volume drops by 6 and 6 is
		// returned.
		for (DemoOrder existingOrder : orders)
		{
			int existingQty = existingOrder.getRemainingLots();
			if (existingQty <= qtyRemaining)
			{
				existingOrder.fill(existingQty, price);
				existingOrder.syncWorkingLots();
				order.fill(existingQty, price);
				qtyRemaining -= existingQty;
				
				adjustVolume(-existingQty);
				ordersToRemove.add(existingOrder);
				if (existingOrder == marketOrder)
				{
					marketOrder = null;
				}
			}
			else
			{
				existingOrder.fill(qtyRemaining, price);
				existingOrder.syncWorkingLots();
				order.fill(qtyRemaining /* actual filled quantity */, price);
				adjustVolume(-qtyRemaining);
				qtyRemaining = 0;
			}
			if (qtyRemaining == 0)
			{
				break;
			}
		}
		// Removal waits until after the for-each loop, because removing from the list inside it
		// would throw ConcurrentModificationException.
		orders.removeAll(ordersToRemove);
		
		return originalQty - qtyRemaining;
	}
}
