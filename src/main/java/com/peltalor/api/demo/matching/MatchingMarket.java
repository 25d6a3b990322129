/*
 * Keeps the order book for one tradable and publishes it. Bids sit in a map sorted high to low and
 * asks in one sorted low to high, so firstKey on each is the best price; orderLevels records the
 * level each resting order sits at. addOrder hands an order to the handler OrderRouter2 picks,
 * which matches it and may rest it, while amend and cancel find the order's level through
 * orderLevels. Each of these ends by republishing depth to the tradable. A background worker trims
 * long queues, locking on the same instance as the synchronized mutators.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.NamedCode;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.Tradable;
import com.peltalor.api.demo.DemoOrder;
import com.peltalor.api.demo.DemoOrder2;
import com.peltalor.api.japi.JTradable;
import com.peltalor.api.pdd.FirmVolume;
import com.peltalor.util.NamedThreadFactory;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Demo class representing a single market.
 */
public class MatchingMarket
{
	/**
	 * Number of levels per side that publishDepth sends, so bid depth uses codes 30 to 49 and ask
	 * depth uses 50 to 69.
	 */
	private static int MAX_DEPTH = 20;
	/**
	 * Queue position from which MarketWorker cancels generator orders; the first 20 orders of each
	 * level are kept.
	 */
	private static int MAX_ORDER_COUNT = 20;

	/**
	 * Weakly keyed: an entry disappears once its order is no longer strongly reachable elsewhere.
	 * Only orders that rest get an entry.
	 */
	private Map<DemoOrder, PriceLevel> orderLevels;

	private SortedMap<Price, PriceLevel> bids;
	private SortedMap<Price, PriceLevel> asks;

	private JTradable tradable;
	private DescendingPriceComparator bidComparator;
	private AscendingPriceComparator askComparator;
	private ScheduledExecutorService workerExecutor;
	/**
	 * Running total of lots filled across all matches, republished on each depth pass.
	 */
	private int totalVolume;

	public MatchingMarket(JTradable tradable)
	{
		this.tradable = tradable;
		bidComparator = new DescendingPriceComparator();
		askComparator = new AscendingPriceComparator();
		bids = new ConcurrentSkipListMap<Price, PriceLevel>(bidComparator);
		asks = new ConcurrentSkipListMap<Price, PriceLevel>(askComparator);
		orderLevels = new WeakHashMap<DemoOrder, PriceLevel>();
		// Schedules MarketWorker repeatedly, with a first-run argument of 0 and a period argument
		// of 60000.
		workerExecutor = NamedThreadFactory.scheduleRepeating(
				new MarketWorker(), "MarketWorker", 0L, 60000L);
	}

	
	/**
	 * Adds a new order to the market. The order will be matched against 
	 * existing orders in the market and added to the order book if necessary.
	 */
	public synchronized void addOrder(DemoOrder order)
	{
		// Rejects an order that already rests here. Orders that filled or never rested have no
		// entry and pass this check.
		if (orderLevels.get(order) != null)
		{
			throw new IllegalArgumentException("Order already in market: "
					+ order);
		}
		
		OrderHandler2 handler = OrderRouter2.getHandler(order);
		if (handler != null)
		{
			PriceLevel level = handler.match(order, this);
			// A null level means the order filled fully or is a market order, so no mapping is
			// kept.
			if (level != null)
			{
				orderLevels.put(order, level);		
			}
		}
		
		publishDepth();
	}
	
	/**
	 * Updates an existing order in the market; if there is a price change, the
	 * order book must be modified and possibly the order matched or it might
	 * be forced to the back of the queue in its PriceLevel.
	 */
	public synchronized void amendOrder(DemoOrder order)
	{
		// Completed orders are ignored without touching the book.
		if(order.getOrderInfo().isCompleted()) return;
		
		PriceLevel level = orderLevels.get(order);
		if (level == null)
		{
			throw new IllegalArgumentException("Unknown order: " + order);
		}
		
		// On a price change, updateOrder takes the order out of its old level. The mapping is
		// removed before addOrder so its duplicate check does not throw, and the old level is
		// dropped if it emptied. addOrder then matches the order at its new price or rests it
		// there.
		if (!level.getPrice().equals(order.getOrderInfo().getPrice()))
		{
			level.updateOrder(order);
			removeOrder(order);
			removeEmptyLevel(level);
			addOrder(order);
		}
		else
		{
			// At the same price only the volume changes, and an increase in lots moves the order
			// to the back of its queue.
			level.updateOrder(order);
		}

		publishDepth();
	}
	
	/**
	 * Cancels an existing order in the market.
	 */
	public synchronized void cancelOrder(DemoOrder order)
	{
		PriceLevel level = orderLevels.get(order);
		if (level == null)
		{
			throw new IllegalArgumentException("Unknown order: " + order);
		}
		
		// The order leaves the level first so that removeEmptyLevel can see whether the level
		// emptied.
		level.removeOrder(order);
		removeEmptyLevel(level);
		removeOrder(order);

		publishDepth();
	}

	protected void removeOrder(DemoOrder order)
	{
		orderLevels.remove(order);
	}

	public SortedMap<Price,PriceLevel> getBids()
	{
		return bids;
	}

	public SortedMap<Price,PriceLevel> getAsks()
	{
		return asks;
	}

	/**
	 * Called by the handlers once for each level that filled, with that level's price and lots.
	 * Example: with HIGH_PRICE at 100, a fill at 101 also publishes code 26 at 101; code 27
	 * follows when the price is below LOW_PRICE or that level is null.
	 */
	public void updateTopOfBook(Price price, int newVolume)
	{
		Date now = new Date();

		totalVolume += newVolume;
		tradable.addSubscription(price.getDisplayString(), newVolume, 5, now);

		Price high = tradable.getLevel(Tradable.HIGH_PRICE);
		if (high == null || price.compareTo(high) > 0)
		{
			tradable.addSubscription(price.getDisplayString(), 0, 26, now);
		}

		Price low = tradable.getLevel(Tradable.LOW_PRICE);
		if (low == null || price.compareTo(low) < 0)
		{
			tradable.addSubscription(price.getDisplayString(), 0, 27, now);
		}
	}
	
	/**
	 * Does the work of publishing the top MAX_DEPTH levels on both sides of the book 
	 */
	public void publishDepth()
	{
		int bidPosition = 0;
		Date now = new Date();
		for (Iterator<Map.Entry<Price,PriceLevel>> i = bids.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<Price,PriceLevel> entry = i.next();
			PriceLevel level = entry.getValue(); 
			tradable.addSubscription(level.getPrice().toString(),
					level.getVolume(), 30 + bidPosition, now);
			// The best level is published a second time under code 0, and the best ask under code
			// 1 below.
			if (bidPosition == 0)
			{
				tradable.addSubscription(level.getPrice().toString(),
						level.getVolume(), 0, now);
			}
			
			bidPosition++;
			if (bidPosition == MAX_DEPTH)
			{
				break;
			}
		}
		
		if (bids.entrySet().size()==0){
			tradable.removeSubscription(Tradable.BID_PRICE);
		}
		
		// clear out empty levels between top DEPTH entries
		for (; bidPosition < MAX_DEPTH; bidPosition++)
		{
			// Clears every depth code past the last level published. With 3 bid levels, codes 33
			// to 49 are removed, so stale depth vanishes when levels go away.
			tradable.removeSubscription(30 + bidPosition);
		}

		
		int askPosition = 0;
		for (Iterator<Map.Entry<Price,PriceLevel>> i = asks.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<Price,PriceLevel> entry = i.next();
			PriceLevel level = entry.getValue(); 
			tradable.addSubscription(level.getPrice().toString(),
					level.getVolume(), 50 + askPosition, now);
			if (askPosition == 0)
			{
				tradable.addSubscription(level.getPrice().toString(),
						level.getVolume(), 1, now);
			}
			
			askPosition++;
			if (askPosition == MAX_DEPTH)
			{
				break;
			}
		}
		
		if (asks.entrySet().size()==0){
			tradable.removeSubscription(Tradable.OFFER_PRICE);
		}
		
		// clear out empty levels between top DEPTH entries
		for (; askPosition < MAX_DEPTH; askPosition++)
		{
			tradable.removeSubscription(50 + askPosition);
		}

		// Publishes the running traded total under code 25.
		tradable.setSubscriptionWindow(totalVolume, 25, now);

		publishTopOrders();
	}
	
	/**
	 * Publishes the best level of each side together with up to 10 of its
	 * orders, each tagged with the last 3 characters of the order's text.
	 */
	private void publishTopOrders()
	{
		Date now = new Date();
		List<NamedCode> bidFV = new LinkedList<NamedCode>();
		List<NamedCode> askFV = new LinkedList<NamedCode>();
	    String topUser = null;
      // Both best-order codes are cleared first, so a side that has become empty publishes
      // nothing.
      tradable.removeSubscription(Tradable.AT_BEST_BID_PRICE);
      tradable.removeSubscription(Tradable.AT_BEST_OFFER_PRICE);
		if (!bids.isEmpty()) {
			PriceLevel level = bids.get(bids.firstKey());
			tradable.addSubscription(level.getPrice().toString(), level
					.getVolume(), 82, now);
			List<DemoOrder> orders = level.getOrders();           
	           int shownCount = 10;
	           // At most 10 orders are shown: 14 resting orders give 10 entries, 4 give 4.
	           int total = level.getOrderSizes().size();
	           if (total <=10){
	               shownCount = total;   
	           }
	           for(int i = 0; i<shownCount;i++){
	               // getOrderSizes lists remaining lots in the same order as getOrders, so index i
	               // pairs each order with its own size. Tags of 3 characters or fewer stay whole.
	               topUser=orders.get(i).toString();
	               if(topUser!= null && topUser.length() > 3){
                    topUser = topUser.substring(topUser.length()-3);
	               }
	               bidFV.add(new FirmVolume(topUser,level.getOrderSizes().get(i)));
	           }
		}
		
		if (!asks.isEmpty()) {
			PriceLevel level = asks.get(asks.firstKey());
			tradable.addSubscription(level.getPrice().toString(), level
					.getVolume(), 83, now);
			List<DemoOrder> orders = level.getOrders();           
            int shownCount = 10;
            int total = level.getOrderSizes().size();
            if (total <=10){
                shownCount = total;   
            }
            for(int i = 0; i<shownCount;i++){
                topUser=orders.get(i).toString();
                if(topUser!= null && topUser.length() > 3){
                    topUser = topUser.substring(topUser.length()-3);
                }
                 askFV.add(new FirmVolume(topUser,level.getOrderSizes().get(i)));
            }
		}
		// Called even when the lists are empty, so a side with no orders sends an empty list.
		tradable.updateLegs(bidFV, askFV);
		tradable.setCurrency("121");
		tradable.setUnit("434");
		
		
	}

	private void removeEmptyLevel(PriceLevel level)
	{
		if (level.isEmpty())
		{
			// A level does not know its side, so both maps are checked. Comparing by identity
			// keeps a different level at the same price on the other side from being removed.
			if (bids.get(level.getPrice()) == level)
			{
				bids.remove(level.getPrice());
			}
			else if (asks.get(level.getPrice()) == level)
			{
				asks.remove(level.getPrice());
			}
		}
	}

	/**
	 * Does the work of placing an order into the book. If a market order
	 * already rests at the price, its quantity is adjusted instead.
 	 */
	public synchronized void placeOrder(Price price, int lots, Side side)
	{
		// lots is a new order size when no wholesale order rests at the price, and a change to
		// that order's size when one does.
		SortedMap<Price,PriceLevel> book = side == Side.BUY ? getBids() : getAsks();
		
		PriceLevel level = book.get(price);
		if (level == null)
		{
			if (lots > 0)
			{
				addOrder(DemoOrder.create(tradable, price, lots, side));
			}
		}
		else
		{
			DemoOrder order = level.getMarketOrder();
			if (order == null)
			{
				if (lots > 0)
				{
					addOrder(DemoOrder.create(tradable, price, lots, side));
				}
			}
			else
			{
				OrderInfo info = order.getOrderInfo();
				int newLots = info.getLots() + lots;
				// Example: a wholesale order of 10 lots with 4 filled. With lots -7 the new size
				// is 3, not above 4, so the order is cancelled; with lots 5 it becomes 15 and the
				// order is amended.
				if (newLots <= info.getFilledLots())
				{
					cancelOrder(order);
				}
				else
				{
					OrderAmendment amend = new OrderAmendment(newLots);
					order.applyOrderInfo(new DemoOrder2(order.getOrderInfo(), amend));
					amendOrder(order);
				}
				
				order.syncWorkingLots();
			}
		}
	}
	
	private class MarketWorker implements Runnable
	{

		@Override
		public void run()
		{
			try
			{
				// The entry arrays are snapshots taken before the lock, so levels added or removed
				// during the pass are not seen.
				checkPriceLevelOrders(bids.entrySet().toArray());
				checkPriceLevelOrders(asks.entrySet().toArray());
			}
			catch (Exception e)
			{
				// Any exception is caught, so a failed pass only prints its stack trace.
				e.printStackTrace();
			}
		}
		
		private void checkPriceLevelOrders(Object[] o)
		{
			synchronized (MatchingMarket.this)
			{
			for (Object x : o)
			{
				PriceLevel level = ((Map.Entry<Price, PriceLevel>) x).getValue();
				// The orders are copied to an array so that cancelOrder can remove from the
				// level's list while this loop runs. cancelOrder's lock is reentrant under this
				// one.
				DemoOrder[] ppo = level.getOrders().toArray(new DemoOrder[0]);
				
				// Starts at index MAX_ORDER_COUNT. With 25 resting orders, positions 21 to 25 are
				// checked, and only those placed by ORDER_GENERATOR are cancelled.
				for (int i = MAX_ORDER_COUNT ; i < ppo.length ; i++)
				{
					DemoOrder order = ppo[i];
					if (order.getOrderInfo().getUser().equals("ORDER_GENERATOR"))
					{
						cancelOrder(order);
					}
				}
			}
			}
		}
	}
}
