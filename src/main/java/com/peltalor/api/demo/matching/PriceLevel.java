package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;
import com.peltalor.api.demo.DemoOrder;

import java.util.List;

/**
 * A queue of orders at one price, with its total remaining volume.
 */
public interface PriceLevel
{
	Price getPrice();
	
	void addOrder(DemoOrder o);
	
	void removeOrder(DemoOrder o);
	
	void updateOrder(DemoOrder o);

	/**
	 * Fills the given order against this level and returns the lots filled.
	 */
	int matchOrder(DemoOrder o);
	
	List<DemoOrder> getOrders();
	
	int getVolume();

	List<Integer> getOrderSizes();


	/**
	 * If no orders remain at this price level, it should be removed from the
	 * side of book it belongs to.
	 */
	boolean isEmpty();
	
	DemoOrder getMarketOrder();
}
