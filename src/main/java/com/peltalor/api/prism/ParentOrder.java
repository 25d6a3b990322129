package com.peltalor.api.prism;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

/**
 * an order which has multiple sub orders underneath. Some may use
 * this order to supervise them and report their progress.
 */
public interface ParentOrder {
	public void childOrderChange(Order order, OrderInfo infoOld,
			OrderInfo infoNew);
	
	/**
	 * tells the parentOrder that an amendment has failed.
	 */
	public void amendFailures(Order child, int lotsAtStartOfAmend, int voidLots);
}
