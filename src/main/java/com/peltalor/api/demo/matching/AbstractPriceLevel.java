package com.peltalor.api.demo.matching;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.demo.DemoOrder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPriceLevel implements PriceLevel
{
	protected Price price;
	protected int volume;
	protected List<DemoOrder> orders;
	protected DemoOrder marketOrder;
	
	public AbstractPriceLevel(Price price)
	{
		this.price = price;
		orders = new LinkedList<DemoOrder>();
	}

	@Override
	public Price getPrice()
	{
		return price;
	}

	@Override
	public void addOrder(DemoOrder order)
	{
		// A level holds at most one wholesale order, and a second one throws.
		if (order.isWholeSaleOrder())
		{
			if (marketOrder != null)
			{
				throw new IllegalArgumentException("MarketPriceOrder already exists");
			}
			
			marketOrder = order;
		}
		
		orders.add(order);
		adjustVolume(order.getRemainingLots());
	}

	@Override
	public void removeOrder(DemoOrder order)
	{
		orders.remove(order);
		// Volume is reduced by the remaining lots at the time of removal, so the lots must not
		// change between adding and removing.
		adjustVolume(-order.getRemainingLots());
		
		if (order == marketOrder)
		{
			marketOrder = null;
		}
	}
	
	/**
	 * If no orders remain at this price level, it should be removed from the
	 * side of book it belongs to.
	 */
	@Override
	public boolean isEmpty()
	{
		return orders.isEmpty();
	}
	
	@Override
	public void updateOrder(DemoOrder order)
	{
		if (!orders.contains(order))
		{
			throw new IllegalArgumentException("Unknown order: " + order);
		}
		
		// After a price change the order is removed from this level; removeOrder takes off its
		// amended remaining lots, so the lot delta puts back what this level never held.
		if (!order.getOrderInfo().getPrice().equals(price))
		{
			removeOrder(order);
			adjustVolume(order.getOrderInfo().getLots() - order.getOrderInfo().getActualLots());
			return;
		}
		
		OrderInfo info = order.getOrderInfo();
		// When lots grow, the order moves to the back of the queue. When they shrink, it keeps its
		// place.
		int lotDelta = info.getLots() - info.getActualLots();
		
		if (lotDelta > 0)
		{
			orders.remove(order);
			orders.add(order);
		}
		
		adjustVolume(lotDelta);
	}
	
	@Override
	public List<DemoOrder> getOrders()
	{
		return orders;
	}
	
	public void adjustVolume(int delta)
	{
		volume += delta;
	}
	
	@Override
	public int getVolume()
	{
		return volume;
	}

	@Override
	public List<Integer> getOrderSizes()
	{
		List<Integer> sizes = new ArrayList<Integer>();
		
		for (DemoOrder order : orders)
		{
			sizes.add(order.getRemainingLots());
		}
		
		return sizes;
	}
	
	@Override
	public DemoOrder getMarketOrder()
	{
		return marketOrder;
	}
}
