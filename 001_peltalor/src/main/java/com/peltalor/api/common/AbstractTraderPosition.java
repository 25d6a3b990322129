/*
 * Tracks one account's position in one tradable, built from orders and position adjustments.
 * Orders are grouped into entries keyed by price and drive the working buy and sell totals. Fills
 * and start-of-day trades are kept in a sorted list and feed three parallel sets of accumulators
 * (overall, start of day, intra day), from which open cost, average prices and P/L are recomputed
 * after every change and on each last-traded-price change. Each position bound to an account
 * mirrors its order, fill and start-of-day updates into one shared per-tradable position held in a
 * static map. Listener counts decide whether this position subscribes to the tradable's price
 * updates.
 */
package com.peltalor.api.common;

import com.peltalor.api.Side;
import com.peltalor.api.DailyPrompts;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.OrderType;
import com.peltalor.api.PositionAdjustment;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionEvent;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.util.Disposable;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.Preconditions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * The AbstractTraderPosition is a support class, which can be used by custom exchange implemetations. It keeps track of the various attributes of a position:
 * bought and sold lots, working orders, average prices, open, cumulative and total P/L, each overall, for the start of day and intra day.
 * <p>
 * A <code>AbstractTraderPosition</code> is listening for fill, order and price changes
 * </p>
 */
public abstract class AbstractTraderPosition
	extends PropertyChangeSupportEx
	implements Disposable, TraderPosition, PriceListener, PropertyChangeListener
{
	/**
	 * Empty subclass whose only role here is to supply the shared DIGEST instance used to sign
	 * every price lookup in this class.
	 */
	private static final class RequestDigest extends PriceRequestDigest
	{
	}
	/**
	 * Shared by all instances; each price query below passes PriceSignature.getSignature(DIGEST)
	 * together with a price type number.
	 */
	private static final PriceRequestDigest DIGEST = new RequestDigest();
	
	protected static final Logger logger = Logger.getLogger(AbstractTraderPosition.class);

	/**
	 * Defines the order of the adjustments list, which the open-cost walks depend on because they
	 * consume lots starting from the end of that list.
	 */
	private static PositionAdjustmentComparator positionAdjustmentComparator = new PositionAdjustmentComparator();
	
	/**
	 * Zero. The getters add it to their results, which leaves every value unchanged except that a
	 * negative zero comes back as positive zero.
	 */
	protected static final double DOUBLE_CONSTANT = 0;

	/**
	 * Signed cost of the lots still open, rebuilt by calculateOpenCost from the most recent
	 * adjustments. Negative when the position is net short.
	 */
	protected double openPosCost = DOUBLE_CONSTANT;
	protected double sodOpenPosCost = DOUBLE_CONSTANT;
	protected double intraDayOpenPosCost = DOUBLE_CONSTANT;
	
	/**
	 * Gross price-times-lots totals of all buys and of all sells, used only to derive the average
	 * buy and sell prices.
	 */
	protected double buysPosCost = DOUBLE_CONSTANT;
	protected double sellsPosCost = DOUBLE_CONSTANT;
	protected double intraDayBuysPosCost = DOUBLE_CONSTANT;
	protected double intraDaySellsPosCost = DOUBLE_CONSTANT;
	protected double sodBuysPosCost = DOUBLE_CONSTANT;
	protected double sodSellsPosCost = DOUBLE_CONSTANT;

	/**
	 * Running signed cost of every adjustment: price times bought lots is added and price times
	 * sold lots is subtracted, so buying 2 at 100 and selling 1 at 105 gives 95.
	 */
	protected double cost;
	protected double sodCost;
	protected double intraDayCost;

	/**
	 * Holds fills and start-of-day trades. Duplicates are rejected by canAddAdjustment, and the
	 * cost and lot counters always reflect exactly the items in this list.
	 */
	protected SortedListModel adjustments = new SortedListModel(positionAdjustmentComparator);
	protected Tradable tradable;
	protected TraderAccount traderAccount;

	/**
	 * Overall counters include every adjustment. The sod ones count only StartOfDayTrade items and
	 * the intraDay ones only AbstractFill items.
	 */
	protected int boughtLots;
	protected int sodBoughtLots;
	protected int intraDayBoughtLots;
	protected int soldLots;
	protected int sodSoldLots;
	protected int intraDaySoldLots;
	/**
	 * Sum of unfilled lots of live orders on each side, kept in step with workingVolUsed by
	 * updateTotalWorking.
	 */
	protected int totalWorkingBuys;
	protected int totalWorkingSells;

	protected double averagePrice;
	protected double sodAveragePrice;
	protected double intraDayAveragePrice;

	protected double averagePriceBuys;
	protected double intraDayAveragePriceBuys;
	protected double intraDayAveragePriceSells;

	protected double sodAveragePriceBuys;
	protected double sodAveragePriceSells;

	protected double averagePriceSells;

	protected double openPL;
	protected double sodOpenPL = DOUBLE_CONSTANT;
	protected double intraDayOpenPL = DOUBLE_CONSTANT;
	protected double cumulativePL;
	protected double intraDayCumulativePL;
	protected double sodCumulativePL;
	
	protected double totalPL;
	protected double sodTotalPL;
	protected double intraDayTotalPL;

	protected double optionsPremium;

	protected double plBurnRate;
	protected double openExposure; 
	protected double percentRemainingBuyingPower;
	protected double cashRemainingBuyingPower;

	/**
	 * Last traded price seen by priceChange; used only to skip recalculation when the price has
	 * not moved.
	 */
	private Price lastLtp;
	/**
	 * One entry per order price. Orders with no price share the entry keyed by the zero price of
	 * the tradable's price format. Set to null by dispose and recreated lazily by the getters.
	 */
	private ConcurrentHashMap<Price, OrderPositionEntry> positionEntries;
	/**
	 * Per-price listeners; sumlisteners below receive argument-free total-position notifications.
	 * Both lists are created on first registration.
	 */
	private EventListenerList listeners;
	private EventListenerList sumlisteners;
	/**
	 * The start-of-day trade currently applied. It is also present in adjustments, and
	 * getNetChangeOnDay and the ORM calculations read it directly.
	 */
	private StartOfDayTrade sodAdjustment;
	/**
	 * Static and shared by every instance: one aggregate position per tradable, created when the
	 * first account-bound position for that tradable is built.
	 */
	private static HashMap<Tradable, AbstractTraderPosition> tagPositions = new HashMap<Tradable, AbstractTraderPosition>();
	
	/**
	 * Working lots last counted for each order, so that updateTotalWorking adds only the change
	 * rather than the full amount each time.
	 */
	private HashMap<Order, Integer> workingVolUsed = new HashMap<Order, Integer>();
	
    /**
     * A null account is allowed and means this position neither creates nor updates the shared
     * per-tradable entry; a null tradable fails the precondition.
     */
    public AbstractTraderPosition(Tradable tradable, TraderAccount traderAccount)
    {
    	Preconditions.requireNonNull(tradable, "Tradable is null");

    	this.tradable = tradable;
    	this.traderAccount = traderAccount;

    	positionEntries = new ConcurrentHashMap<Price, OrderPositionEntry>();
    	
	    if (!tagPositions.containsKey(tradable) && traderAccount != null)
		    tagPositions.put(tradable, new TAGPosition(tradable));
    }

    /**
     * Returns the shared per-tradable position only for account-bound positions; an account-less
     * position gets null.
     */
    public TraderPosition getTAGPosition()
    {
		if (traderAccount != null)
			return tagPositions.get(tradable);
	    
		return null;
    }
    
	/**
	 * Files the order under its price entry, updates working totals, subscribes to the order's
	 * account and info changes, then repeats the add on the shared per-tradable position.
	 */
	public void addOrder(Order order)
	{
		if (order == null)
		{
			logger.error("Null Order received");
			return;
		}

		// The order itself decides whether it belongs in positions; if it does not, nothing is
		// recorded or listened to.
		if (!order.shouldBeAddedToPosition())
			return;
	
		Price price;
		OrderInfo o = order.getOrderInfo();
		price = o.getPrice();
		// A missing price is accepted only when the order type needs no prices, or when the type
		// is unknown; such orders are keyed at the format's zero price.
		if (price == null)
		{
			OrderType ot = order.getOrderType();
			if (ot != null && ot.getNumPricesReqd() > 0)
			{
				logger.error("Null Price received for order type " + order.getOrderType());
				return;
			}
			Tradable t = order.getTradable();
			AbstractPriceFormat format = AbstractPriceFormat.getInstance(t.getTicksPerPoint(), t.getTickSize(), t);
			price = format.getPriceFor(DOUBLE_CONSTANT);
		}
	
		// The cast requires every stored entry to be a DefaultOrderPositionEntry, which holds
		// because this method and no other code here creates entries.
		DefaultOrderPositionEntry entry = (DefaultOrderPositionEntry)getOrderPositionEntry(price);
		if (entry == null)
		{
			entry = new DefaultOrderPositionEntry(this, price);
			positionEntries.put(price, entry);
		}

		entry.addOrder(order);
	
		updateTotalWorking(order);
	
		registerPropertyListeners(order);

		if (traderAccount != null)
			tagPositions.get(tradable).addOrder(order);
	}
	
	/**
	 * Recomputes this order's working lots and applies only the difference. For example, an order
	 * for 10 lots with 3 filled counts 7; once 6 are filled it counts 4, a delta of -3; once
	 * completed it counts 0, a delta of -4.
	 */
	private synchronized void updateTotalWorking(Order order)
	{
		OrderInfo info = order.getOrderInfo();
		int workingLots = 0;
		// Completed or inactive orders contribute nothing.
		if (!info.isCompleted() && !info.isInactive())
			workingLots = info.getLots() - info.getFilledLots();

		TraderAccount infoTraderAcct = info.getTraderAccount();
		// Working lots are also zeroed when the order's info reports another account, or when the
		// order has expired or been purged, which removes its earlier contribution.
		if (traderAccount != infoTraderAcct || isRemovedOrder(order))
		{
			workingLots = 0;
		}
		
		Integer prevUsed = workingVolUsed.get(order);
		int workingDelta = workingLots;
		if (prevUsed != null)
			workingDelta -= prevUsed.intValue(); 
		
		// Any side other than BUY is counted as a sell.
		if (order.getBuySell() == com.peltalor.api.Side.BUY)
			totalWorkingBuys += workingDelta;
		else
			totalWorkingSells += workingDelta;
		
		workingVolUsed.put(order, workingLots);
		
		// Buying power is fetched again only when the working totals actually moved, while the
		// account listener is notified on every call.
		if (workingDelta != 0)
		{
			refreshBuyingPower();
		}
		
		if (infoTraderAcct != null)
			infoTraderAcct.fireAccountPositionChangeListener();
	}

	/**
	 * True for EXPIRED or PURGED orders, whose working lots are then no longer counted.
	 */
	private boolean isRemovedOrder(Order order)
	{
		ExpiryStatus status = order.getExpiryStatus();
		return (status == ExpiryStatus.EXPIRED || status == ExpiryStatus.PURGED);
	}

	public Tradable getTradable()
	{
		return tradable;
	}
	
	public TraderAccount getTraderAccount()
    {
    	return traderAccount;
	}
	
	public int getSoldLots()
	{
		return soldLots;
	}
	
	public int getIntraDaySoldLots()
	{
		return intraDaySoldLots;
	}

	public int getSODSoldLots()
	{
		return sodSoldLots;
	}

	public int getBoughtLots()
	{
		return boughtLots;
	}
	
	public int getIntraDayBoughtLots()
	{
		return intraDayBoughtLots;
	}
	
	public int getSODBoughtLots()
	{
		return sodBoughtLots;
	}
	
	public int getWorkingBuys()
	{
		return totalWorkingBuys;
	}
	
	public int getWorkingSells()
	{
		return totalWorkingSells;
	}

	public double getAveragePrice()
	{
		return averagePrice + DOUBLE_CONSTANT;
	}

	public double getIntraDayAveragePrice()
	{
		return intraDayAveragePrice + DOUBLE_CONSTANT;
	}

	public double getSodAveragePrice()
	{
		return sodAveragePrice + DOUBLE_CONSTANT;
	}

	public double getAveragePriceBuys()
	{
		return averagePriceBuys + DOUBLE_CONSTANT;
	}

	public double getIntraDayAveragePriceBuys()
	{
		return intraDayAveragePriceBuys + DOUBLE_CONSTANT;
	}

	public double getSodAveragePriceBuys()
	{
		return sodAveragePriceBuys + DOUBLE_CONSTANT;
	}

	public double getAveragePriceSells()
	{
		return averagePriceSells + DOUBLE_CONSTANT;
	}

	public double getIntraDayAveragePriceSells()
	{
		return intraDayAveragePriceSells + DOUBLE_CONSTANT;
	}

	public double getSodAveragePriceSells()
	{
		return sodAveragePriceSells + DOUBLE_CONSTANT;
	}

	/**
	 * When ORM calculation is enabled, open P/L comes from getORMOpenPL instead of the stored
	 * openPL.
	 */
	public double getOpenPL()
	{
		if (isORMCalculation())
			return getORMOpenPL() + DOUBLE_CONSTANT;
		return openPL + DOUBLE_CONSTANT;
	}

	public double getSodOpenPL()
	{
		return sodOpenPL + DOUBLE_CONSTANT;
	}

	public double getSodTotalPL()
	{
		return sodTotalPL + DOUBLE_CONSTANT;
	}

	public double getIntraDayOpenPL()
	{
		return intraDayOpenPL + DOUBLE_CONSTANT;
	}

	public double getIntraDayTotalPL()
	{
		return intraDayTotalPL + DOUBLE_CONSTANT;
	}
	
	public double getCumulativePL()
	{
		return cumulativePL + DOUBLE_CONSTANT;
	}

	public double getIntraDayCumulativePL()
	{
		return intraDayCumulativePL + DOUBLE_CONSTANT;
	}

	public double getSodCumulativePL()
	{
		return sodCumulativePL + DOUBLE_CONSTANT;
	}
	
	/**
	 * When ORM calculation is enabled, total P/L comes from getORMTotalPL instead of the stored
	 * totalPL.
	 */
	public double getTotalPL()
	{
		if (isORMCalculation())
			return getORMTotalPL() + DOUBLE_CONSTANT;
		return totalPL + DOUBLE_CONSTANT;
	}

	public double getPLBurnRate()
	{
		return plBurnRate + DOUBLE_CONSTANT;
	}

	public double getOpenExposure()
	{
		return openExposure + DOUBLE_CONSTANT;
	}
	
	public double getPercentRemainingBuyingPower()
	{
		return percentRemainingBuyingPower + DOUBLE_CONSTANT;
	}
	
	public double getCashRemainingBuyingPower()
	{
		return cashRemainingBuyingPower + DOUBLE_CONSTANT;
	}
	
	/**
	 * Recreates an empty map if dispose has nulled it, so lookups after dispose return null
	 * instead of throwing.
	 */
	public OrderPositionEntry getOrderPositionEntry(Price price)
	{
		if (positionEntries == null)
		{
			positionEntries = new ConcurrentHashMap<Price, OrderPositionEntry>();
		}

		return positionEntries.get(price);
	}
	
	/**
	 * Returns an Iterator over the entries of this position.
	 * The elements returned will be OrderPositionEntry object
	 *
	 */
	public Iterator<OrderPositionEntry> getOrderPositionEntries()
	{
		if (positionEntries == null)
		{
			positionEntries = new ConcurrentHashMap<Price, OrderPositionEntry>();
		}

		return positionEntries.values().iterator();
	}
	
	/**
	 * Should be called when we ready to finalize the position.
	 */
	public void dispose()
	{
		// Each order has this position's property listeners removed, and each entry is disposed
		// before the map is cleared and set to null.
		if (positionEntries != null)
		{
			// When this position has an account, every order is also removed from the shared TAG
			// position before the entries are cleared.
			AbstractTraderPosition tag = tagPositions.get(tradable);
			Iterator<OrderPositionEntry> it = positionEntries.values().iterator();
			while(it.hasNext())
			{
				DefaultOrderPositionEntry entry = (DefaultOrderPositionEntry)it.next();
				ListModel orders = entry.getOrders();
				for (int i = 0; i < orders.getSize(); i++)
				{
					Order order = (Order)orders.getElementAt(i);
					deregisterPropertyListeners(order);
					if (traderAccount != null)
						tag.removeOrder(order);
				}
				entry.dispose();
			}
			positionEntries.clear();
			positionEntries = null;
		}
		
		// Only the adjustment list is emptied here; the numeric counters and P/L fields keep their
		// last values.
		AbstractTraderPosition.this.adjustments.clear();
	}

	public void addTraderPositionListener(TraderPositionListener l)
	{
		if (listeners == null)
		{
			listeners = new EventListenerList();
			
	    }

		// Removing before adding keeps a listener registered at most once even if it is added
		// repeatedly.
		listeners.remove(TraderPositionListener.class, l);
		listeners.add(TraderPositionListener.class, l);

	    // The first listener triggers the price subscription check, so P/L is kept current only
	    // while someone is listening.
	    if (listeners.getListenerCount() == 1)
	    {
	    	updatePriceListenerStatus();
	    }
	}

	/**
	 * The first total-position listener is handed to startServiceTotalPositionListeners, which
	 * subclasses may override.
	 */
	public void addTotalPositionListener(TotalPositionListener l)
	{
		if (sumlisteners == null)
		{
			sumlisteners = new EventListenerList();
			
	    }

		sumlisteners.remove(TotalPositionListener.class, l);
		sumlisteners.add(TotalPositionListener.class, l);
		
		if (sumlisteners.getListenerCount() == 1)
	    {
			startServiceTotalPositionListeners(l);
	    }
	}

	/**
	 * Overridden in derived classes to perform any futher handling when total position listeners added.
	 * @param l the listener that was added
	 */
	protected void startServiceTotalPositionListeners(TotalPositionListener l)
	{
		updatePriceListenerStatus();
	}

	/**
	 * Overridden in derived classes to perform any futher handling when total position listeners removed.
	 * @param l the listener that was removed
	 */
	protected void endServiceTotalPositionListeners(TotalPositionListener l)
	{
		updatePriceListenerStatus();
	}
	
	boolean priceListenerRegistered = false;
	
	/**
	 * Unregisters from the tradable's price updates once both listener lists are empty while
	 * registered; in any other state where it is not yet registered, it registers.
	 */
	private void updatePriceListenerStatus()
	{
		if ((sumlisteners == null || sumlisteners.getListenerCount() == 0) && (listeners == null || listeners.getListenerCount() == 0) && priceListenerRegistered)
		{
			priceListenerRegistered = false;
			
			tradable.removePriceListener(this);
		}
		else if (!priceListenerRegistered)
		{
			priceListenerRegistered = true;
			
			tradable.addPriceListener(this);
		}
	}

	/**
	 * Checks by identity that the listener is present before removing it. Returns true only when
	 * that removal leaves the list empty, and in that case also re-evaluates the price
	 * subscription.
	 */
	public boolean removeTraderPositionListener(TraderPositionListener l)
	{
		if (listeners != null)
		{
			boolean removed = false;
			Object[] arrListener = listeners.getListenerList();
			for (Object obj : arrListener) {
				if (obj == l) {
					removed = true;
					break;
				}
			}
			if (true == removed) {
				listeners.remove(TraderPositionListener.class, l);
				if (listeners.getListenerCount() == 0)
				{
					updatePriceListenerStatus();
					
					return true;
			    }
			}
	    }

		return false;
	}

	/**
	 * Returns true only when the list becomes empty, after letting
	 * endServiceTotalPositionListeners react.
	 */
	public boolean removeTotalPositionListener(TotalPositionListener l)
	{
		if (sumlisteners != null)
		{
			sumlisteners.remove(TotalPositionListener.class, l);
			if (sumlisteners.getListenerCount() == 0)
			{
				endServiceTotalPositionListeners(l);
				
				return true;
		    }
	    }

		return false;
	}

	protected void fireTraderPositionEvent(Price price, long changes)
	{
		if (listeners != null)
		{
	        Object[] listenerList = listeners.getListenerList();
			int count = listenerList.length;
	        TraderPositionEvent evt = null;
	        // EventListenerList stores class and listener pairs, so the loop steps by two and
	        // reads the listener at i + 1. One event object is created lazily and shared by all
	        // listeners.
	        for (int i = 0; i < count; i += 2)
	        {
	            if (evt == null)
	            {
	                evt = new TraderPositionEvent(
	                	tradable,
	                	price,
						traderAccount,
	                	changes);
	            }

	            ((TraderPositionListener)listenerList[i + 1]).positionChanged(evt);
			}
		}
	}

	protected void fireTotalPositionEvent()
	{
		if (sumlisteners != null)
		{
	        Object[] listenerList = sumlisteners.getListenerList();
			int count = listenerList.length;
	        
	        for (int i = 0; i < count; i += 2)
	        {
                ((TotalPositionListener)listenerList[i + 1]).positionChanged();
			}
		}
	}

	/**
	 * The returned model is the live sorted list, not a snapshot.
	 */
	public ListModel getPositionAdjustments()
	{
		return adjustments;
	}

	public boolean hasPositionAdjustments()
	{
		return (adjustments.size() > 0);
	}

	public boolean containsFill(Fill fill)
	{
		return adjustments.contains(fill);
	}

	/**
	 * Retained fills and purged fills are ignored and are not forwarded to the shared per-tradable
	 * position either.
	 */
	public void addFill(Fill fill)
	{
		// Validate
		if (fill.getFillType() == FillType.RETAINED
			|| fill.getExpiryStatus() == ExpiryStatus.PURGED)
		{
			return;
		}

		addAdjustmentAndUpdate(fill);
		
		if (traderAccount != null)
			tagPositions.get(tradable).addFill(fill);
	}

	/**
	 * Logs a warning for each removal, including those made while transferring an order to another
	 * account.
	 */
	public void removeAdjustment(PositionAdjustment adjustment)
	{
		logger.warn(String.format("Removing position adjustment.\nPosition: %s\nPosition Adjustment: %s", this, adjustment));

		removeAdjustmentAndUpdate(adjustment);
		
		if (traderAccount != null)
			tagPositions.get(tradable).removeAdjustment(adjustment);
	}

	/**
	 * Steps run in a fixed order: the list is updated first because the open-cost walks read it,
	 * the accumulators next, then P/L, and finally total-position listeners are notified on the
	 * Swing event thread.
	 */
	private void addAdjustmentAndUpdate(PositionAdjustment adjustment)
	{
		if (!canAddAdjustment(adjustment))
		{
			return;
		}

		adjustments.add(adjustment);
		
		addToCost(adjustment);
		addToSodCost(adjustment);
		addToIntraDayCost(adjustment);

		boughtLots += adjustment.getBoughtLots();
		soldLots += adjustment.getSoldLots();
		
		// Example: buy 3 at 100, buy 2 at 110 and sell 1 at 105 give cost 415 and a net of 4 lots;
		// the open cost taken from the last buys in the list is 2×110 + 2×100 = 420.
		calculateOpenCost();
		calculateSodOpenCost();
		calculateIntraDayOpenCost();
		
		recalculatePL();
		
		Runnable task = new Runnable()
		{
			public void run()
			{
				fireTotalPositionEvent();
			}
		};
        runInEventDispatchThread(task);
	}

	/**
	 * Reverses addAdjustmentAndUpdate for an adjustment that is in the list; if it is absent,
	 * nothing changes. It clears sodAdjustment when that is the item removed, and fires no
	 * total-position event itself.
	 */
	private void removeAdjustmentAndUpdate(PositionAdjustment adjustment)
	{
		if (!adjustments.contains(adjustment))
		{
			return;
		}

		if (sodAdjustment == adjustment)
			sodAdjustment = null;

		adjustments.removeItem(adjustment);
		
		removeFromCost(adjustment);
		removeFromSodCost(adjustment);
		removeFromIntraDayCost(adjustment);

		boughtLots -= adjustment.getBoughtLots();
		soldLots -= adjustment.getSoldLots();

		calculateOpenCost();
		calculateSodOpenCost();
		calculateIntraDayOpenCost();
		
		recalculatePL();
	}

	/**
	 * Rejects an adjustment already in the list (logged as a warning) or one with no price (logged
	 * as an error), since every cost calculation dereferences the price.
	 */
	private boolean canAddAdjustment(PositionAdjustment adjustment)
	{
		if (adjustments.contains(adjustment))
		{
			String msg = "Attempt to add duplicate PositionAdjustment to position\nAdjustment: %s\nPosition: %s";
			logger.warn(String.format(msg, adjustment, this));
			return false;
		}

		if (adjustment.getPrice() == null)
		{
			logger.error("PositionAdjustment with no price: " + adjustment);
			return false;
		}

		return true;
	}

	private void addToCost(PositionAdjustment adjustment)
	{
		Price price = adjustment.getPrice();
		cost += (price.getPrice()) * adjustment.getBoughtLots();
		cost -= (price.getPrice()) * adjustment.getSoldLots();
	}

	/**
	 * Only StartOfDayTrade adjustments affect the start-of-day cost and lot counts.
	 */
	private void addToSodCost(PositionAdjustment adjustment)
	{
		if (adjustment instanceof StartOfDayTrade)
		{
			Price price = adjustment.getPrice();
			sodCost += (price.getPrice()) * adjustment.getBoughtLots();
			sodCost -= (price.getPrice()) * adjustment.getSoldLots();
			sodBoughtLots += adjustment.getBoughtLots();
			sodSoldLots += adjustment.getSoldLots();
		}
	}

	/**
	 * Only AbstractFill adjustments affect the intra-day cost and lot counts.
	 */
	private void addToIntraDayCost(PositionAdjustment adjustment)
	{
		if (adjustment instanceof AbstractFill)
		{
			Price price = adjustment.getPrice();
			intraDayCost += (price.getPrice()) * adjustment.getBoughtLots();
			intraDayCost -= (price.getPrice()) * adjustment.getSoldLots();
			intraDayBoughtLots += adjustment.getBoughtLots();
			intraDaySoldLots += adjustment.getSoldLots();
		}
	}

	private void removeFromCost(PositionAdjustment adjustment)
	{
		Price price = adjustment.getPrice();
		cost -= (price.getPrice()) * adjustment.getBoughtLots();
		cost += (price.getPrice()) * adjustment.getSoldLots();
	}

	private void removeFromSodCost(PositionAdjustment adjustment)
	{
		if (adjustment instanceof StartOfDayTrade)
		{
			Price price = adjustment.getPrice();
			sodCost -= (price.getPrice()) * adjustment.getBoughtLots();
			sodCost += (price.getPrice()) * adjustment.getSoldLots();
			sodBoughtLots -= adjustment.getBoughtLots();
			sodSoldLots -= adjustment.getSoldLots();
		}
	}

	private void removeFromIntraDayCost(PositionAdjustment adjustment)
	{
		if (adjustment instanceof AbstractFill)
		{
			Price price = adjustment.getPrice();
			intraDayCost -= (price.getPrice()) * adjustment.getBoughtLots();
			intraDayCost += (price.getPrice()) * adjustment.getSoldLots();
			intraDayBoughtLots -= adjustment.getBoughtLots();
			intraDaySoldLots -= adjustment.getSoldLots();
		}
	}

	/**
	 * Computes the cost of the open lots by walking the list from its end and taking lots on the
	 * open side until the net is used up, capping the last one. A net short position uses sold
	 * lots and a negative sign.
	 */
	protected void calculateOpenCost()
	{
		boolean openBuys = true;
		int sign = 1;
		int net = boughtLots - soldLots;
		if (net < 0)
		{
			openBuys = false;
			sign = -1;
			net = -net;
		}

		openPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0 && net > 0 ; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);
			int lots = (openBuys) ? adjustment.getBoughtLots() : adjustment.getSoldLots();
			if (lots > 0)
			{
				// Caps the lots taken from this adjustment at the remaining net, so only part of
				// an older adjustment may count as open.
				if (lots > net)
					lots = net;
				openPosCost += sign * lots * adjustment.getPrice().getPrice();
				net -= lots;
			}
		}

		// Second pass over all adjustments: gross buy and sell costs, with no matching applied.
		buysPosCost = DOUBLE_CONSTANT;
		sellsPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);

			buysPosCost += adjustment.getBoughtLots() * adjustment.getPrice().getPrice();
			sellsPosCost += adjustment.getSoldLots() * adjustment.getPrice().getPrice();
		}
	}

	/**
	 * Same walk as calculateOpenCost, restricted to StartOfDayTrade items and the start-of-day lot
	 * counts.
	 */
	protected void calculateSodOpenCost()
	{
		boolean openBuys = true;
		int sign = 1;
		int net = sodBoughtLots - sodSoldLots;
		if (net < 0)
		{
			openBuys = false;
			sign = -1;
			net = -net;
		}

		sodOpenPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0 && net > 0 ; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);
			if (adjustment instanceof StartOfDayTrade)
			{
				int lots = (openBuys) ? adjustment.getBoughtLots() : adjustment.getSoldLots();
				if (lots > 0)
				{
					if (lots > net)
						lots = net;
					sodOpenPosCost += sign * lots * adjustment.getPrice().getPrice();
					net -= lots;
				}
			}
		}
		
		sodBuysPosCost = DOUBLE_CONSTANT;
		sodSellsPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);
			if (adjustment instanceof StartOfDayTrade)
			{
				sodBuysPosCost += adjustment.getBoughtLots() * adjustment.getPrice().getPrice();
				sodSellsPosCost += adjustment.getSoldLots() * adjustment.getPrice().getPrice();
			}
		}
	}

	/**
	 * Same walk as calculateOpenCost, restricted to AbstractFill items and the intra-day lot
	 * counts.
	 */
	protected void calculateIntraDayOpenCost()
	{
		boolean openBuys = true;
		int sign = 1;
		int net = intraDayBoughtLots - intraDaySoldLots;
		if (net < 0)
		{
			openBuys = false;
			sign = -1;
			net = -net;
		}

		intraDayOpenPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0 && net > 0 ; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);
			if (adjustment instanceof AbstractFill)
			{
				int lots = (openBuys) ? adjustment.getBoughtLots() : adjustment.getSoldLots();
				if (lots > 0)
				{
					if (lots > net)
						lots = net;
					intraDayOpenPosCost += sign * lots * adjustment.getPrice().getPrice();
					net -= lots;
				}
			}
		}

		intraDayBuysPosCost = DOUBLE_CONSTANT;
		intraDaySellsPosCost = DOUBLE_CONSTANT;
		for (int i = adjustments.getSize()-1; i >= 0; --i)
		{
			PositionAdjustment adjustment = (PositionAdjustment)adjustments.getElementAt(i);
			if (adjustment instanceof AbstractFill)
			{
				intraDayBuysPosCost += adjustment.getBoughtLots() * adjustment.getPrice().getPrice();
				intraDaySellsPosCost += adjustment.getSoldLots() * adjustment.getPrice().getPrice();
			}
		}
	}

	/**
	 * Subclasses load the buying-power figures; refreshBuyingPower simply delegates here and is
	 * called whenever working lots change and on each price move.
	 */
	public abstract void fetchBuyingPower();

	public void refreshBuyingPower()
	{
		fetchBuyingPower();
	}

	/**
	 * Net lots excluding the start-of-day trade. Example: 8 bought and 3 sold, with a start-of-day
	 * trade of 5 bought, gives 8 - 3 - 5 = 0.
	 */
	public int getNetChangeOnDay()
	{
		int net = getBoughtLots() - getSoldLots();
		if (sodAdjustment != null)
		{
			net -= sodAdjustment.getBoughtLots();
			net += sodAdjustment.getSoldLots();
		}
		return net;
	}

	private void registerPropertyListeners(Order order)
	{
		// Removing first means that calling this twice for one order does not stack a second pair
		// of registrations.
		deregisterPropertyListeners(order);

		order.addPropertyChangeListener("traderAccount", this);
		order.addPropertyChangeListener("orderInfo", this);
	}

	private void deregisterPropertyListeners(Order order)
	{
		order.removePropertyChangeListener("traderAccount", this);
		order.removePropertyChangeListener("orderInfo", this);
	}

	/**
	 * Recalculates P/L, fetches buying power and notifies total-position listeners only when the
	 * last traded price differs from the one seen before, or is absent.
	 */
	public void priceChange(PriceEvent evt)
	{
		// Price type 5 is the last traded price
		Price ltp = tradable.getPriceSigned(PriceSignature.getSignature(DIGEST), 5);
		if (hasLTPChanged(ltp))
		{
			// Update the P/L
			recalculatePL();
			refreshBuyingPower();
			fireTotalPositionEvent();
		}
		
	}

	/**
	 * Converts a quoted price difference into cash; every P/L figure here passes through it.
	 */
	protected abstract double quotedToCash(double amount);

	/**
	 * False in this class; subclasses returning true switch the open and total P/L getters to the
	 * ORM rules and require the tradable to be an Option.
	 */
	protected boolean isORMCalculation()
	{
		return false;
	}
	
	/**
	 * Returns the last traded price when it has a positive price and volume, otherwise the first
	 * non-null fallback type, otherwise null.
	 */
	private Price getCurrentPrice()
	{
		Price price = tradable.getPriceSigned(PriceSignature.getSignature(DIGEST), 5);
		// Fall back to price types 76 and 77 when there is no usable last traded price
		if (price == null || price.getPrice() <= 0.0 || price.getVolume() <= 0)
		{
			price = tradable.getPriceSigned(PriceSignature.getSignature(DIGEST), 76);
			if (price == null)
			{
				price = tradable.getPriceSigned(PriceSignature.getSignature(DIGEST), 77);
			}
		}
		return price;
	}

	/**
	 * Gives zero when there is no current price or it is zero, when the start-of-day trade bought
	 * at least as many lots as have been sold, or when the position is net long. Otherwise, with a
	 * flat or net short position, it gives openPL.
	 */
	private double getORMOpenPL()
	{
		Price price = getCurrentPrice();
		
		double ormOpenPL = openPL; // same as non-ORM
		
		if (price == null || price.getPrice() == 0.0)
		{
			ormOpenPL = 0.0;
		}
		else if (sodAdjustment != null && sodAdjustment.getBoughtLots() > 0 && sodAdjustment.getBoughtLots() >= soldLots)
		{
			ormOpenPL = 0.0;
		}
		else if (boughtLots > soldLots)
		{
			ormOpenPL = 0.0;
		}
		
		return ormOpenPL;
	}

	/**
	 * Zero without a price or when start-of-day buys cover all sells. With a start-of-day long
	 * that sells exceed, it uses getFillPL. Otherwise it gives totalPL when net short, totalPL
	 * minus openPL when net long, and totalPL plus openPL (openPL being zero) when flat.
	 */
	private double getORMTotalPL()
	{
		Price price = getCurrentPrice();
		
		double ormTotalPL = 0.0;
		
		if (price == null || price.getPrice() == 0.0)
		{
			ormTotalPL = 0.0;
		}
		else if (sodAdjustment != null && sodAdjustment.getBoughtLots() > 0 && sodAdjustment.getBoughtLots() >= soldLots)
		{
			ormTotalPL = 0.0;
		}
		else if (sodAdjustment != null && sodAdjustment.getBoughtLots() > 0)
		{
			ormTotalPL = getFillPL();
		}
		else if (getBoughtLots() < getSoldLots())
		{
			ormTotalPL = totalPL;
		}
		else if (getBoughtLots() > getSoldLots())
		{
			ormTotalPL = totalPL - openPL;
		}
		else
		{
			ormTotalPL = totalPL + openPL;
		}
		
		return ormTotalPL;
	}
	
	/**
	 * Marks the running net fill position from one fill price to the next. Sells first use up the
	 * start-of-day long and only the excess counts as short. Example with a start-of-day long of
	 * 5: buy 2 at 100 adds 0; sell 3 at 104 adds 8 and leaves that long at 2; sell 4 at 102 adds
	 * -4, so the result is quotedToCash(4).
	 */
	protected double getFillPL()
	{
		double fillProfit = 0.0;
		
		double lastPrice = 0.0;
		int longPos = 0, shortPos = 0, sodPos = 0;
		
		ListModel fills = getPositionAdjustments();
		
		if (sodAdjustment != null && sodAdjustment.getBoughtLots() > 0)
		{
			sodPos = sodAdjustment.getBoughtLots();
		}
		
		for (int i = 0; i < fills.getSize(); i++)
		{
			Object fillObj = fills.getElementAt(i);
			// Only items that are Fill instances take part, so other adjustment types in the list
			// are skipped.
			if (fillObj instanceof Fill)
			{
				Fill fill = (Fill)fillObj;
				// Uses the long and short counts from before this fill. The first fill always adds
				// zero because both counts start at zero, even though lastPrice starts at 0.
				fillProfit += (longPos-shortPos)*(fill.getPrice().getPrice() - lastPrice);
				lastPrice = fill.getPrice().getPrice();
				if (fill.getBuySell() == Side.BUY)
				{
					longPos += fill.getLots();
				}
				else
				{
					if (sodPos > 0)
					{
						if (sodPos >= fill.getLots())
						{
							sodPos -= fill.getLots();
						}
						else
						{
							shortPos += (fill.getLots()-sodPos);
							sodPos = 0;
						}
					}
					else
					{
						shortPos += fill.getLots();
					}
				}
			}
		}
		
		return quotedToCash(fillProfit);
	}

	/**
	 * Recalculates the options premium of the open position when ORM calculation is in use.
	 */
	private void recalculateOptionPremium()
	{
		if (isORMCalculation())
		{
			// Premium of the absolute net lots valued at the average buy price, always requested
			// on the BUY side. The cast fails if the tradable is not an Option.
			optionsPremium = ((Option)getTradable()).getOptionPremium(getAveragePriceBuys(), Math.abs(getBoughtLots() - getSoldLots()), Side.BUY);
		}
	}
	
	/**
	 * The start-of-day and intra-day figures are recalculated first. This method must run after
	 * the calculate*OpenCost methods, because it reads openPosCost and the gross buy and sell
	 * costs they set.
	 */
	protected void recalculatePL()
	{
		recalculateSodPL();
		recalculateIntraDayPL();
		Price price = getCurrentPrice();

        // Recalculate the option premium if applicable
		recalculateOptionPremium();

		// With no usable price, open P/L is zero and total and cumulative P/L both equal the
		// realised part, cost minus open cost.
		if (price == null)
		{
			openPL = 0;
			averagePriceBuys = (buysPosCost == 0) ? 0 : buysPosCost/getBoughtLots();
			averagePriceSells = (sellsPosCost == 0) ? 0 : sellsPosCost/getSoldLots();
			totalPL = cumulativePL = quotedToCash(-(cost - openPosCost));
			double net = getBoughtLots() -  getSoldLots();
			if (net == 0)
			{
				averagePrice = 0;
			}
			else
			{
				averagePrice = openPosCost / net;
			}
		}
		else
		{
			// Averages of buys and sells are zero when there is no gross cost, which also prevents
			// dividing by zero lot counts.
			averagePriceBuys = (buysPosCost == 0) ? 0 : buysPosCost/getBoughtLots();
			averagePriceSells = (sellsPosCost == 0) ? 0 : sellsPosCost/getSoldLots();
			
			double value = getValueOfOpenPosition(price);

			// Example: open cost 420, cost 415, 4 lots net long at 108 give value 432, openPL
			// quotedToCash(12), totalPL quotedToCash(17), cumulative equal to their difference,
			// and an average price of 105.
			if (getBoughtLots() != getSoldLots())
			{
				openPL = quotedToCash(value - openPosCost);
				totalPL = quotedToCash(value - cost);
				
				cumulativePL = totalPL - openPL; 			

				averagePrice = openPosCost / (getBoughtLots() - getSoldLots());
			}
			else if (getBoughtLots() == getSoldLots())
			{
				// With a flat position nothing is open, so all P/L is realised and equals minus
				// the cost.
				openPL = 0;
				totalPL = quotedToCash(-cost);
				cumulativePL = totalPL;
				averagePrice = 0;
			}
		}
	}

	/**
	 * Start-of-day version of recalculatePL using the sod accumulators and lot counts.
	 */
	protected void recalculateSodPL()
	{
		Price price = getCurrentPrice();

		if (price == null)
		{
			sodOpenPL = 0;
			sodAveragePriceBuys = (sodBuysPosCost == 0) ? 0 : sodBuysPosCost / sodBoughtLots;
			sodAveragePriceSells = (sodSellsPosCost == 0) ? 0 : sodSellsPosCost/ sodSoldLots;
			sodTotalPL = sodCumulativePL = quotedToCash(-(sodCost - sodOpenPosCost));
			double net = sodBoughtLots - sodSoldLots;
			if (net == 0)
			{
				sodAveragePrice = 0;
			}
			else
			{
				sodAveragePrice = sodOpenPosCost / net;
			}
		}
		else
		{
			sodAveragePriceBuys = (sodBuysPosCost == 0) ? 0 : sodBuysPosCost / sodBoughtLots;
			sodAveragePriceSells = (sodSellsPosCost == 0) ? 0 : sodSellsPosCost/ sodSoldLots;
			double value = getValueOfSodOpenPosition(price);
			if (sodBoughtLots != sodSoldLots)
			{
				sodOpenPL = quotedToCash(value - sodOpenPosCost);
				sodTotalPL = quotedToCash(value - sodCost);
				sodCumulativePL = sodTotalPL - sodOpenPL; 			
				
				sodAveragePrice = sodOpenPosCost / (sodBoughtLots - sodSoldLots);
			}
			else if (sodBoughtLots == sodSoldLots)
			{
				sodOpenPL = 0;
				sodTotalPL = quotedToCash(-sodCost);
				sodCumulativePL = sodTotalPL;
				sodAveragePrice = 0;
			}
		}
	}

	/**
	 * Intra-day version of recalculatePL using the intraDay accumulators and lot counts.
	 */
	protected void recalculateIntraDayPL()
	{
		Price price = getCurrentPrice();

		if (price == null)
		{
			intraDayOpenPL = 0;
			intraDayAveragePriceBuys = (intraDayBuysPosCost == 0) ? 0 : intraDayBuysPosCost / intraDayBoughtLots;
			intraDayAveragePriceSells = (intraDaySellsPosCost == 0) ? 0 : intraDaySellsPosCost / intraDaySoldLots;
			intraDayTotalPL = intraDayCumulativePL = quotedToCash(-(intraDayCost - intraDayOpenPosCost));
			double net = intraDayBoughtLots - intraDaySoldLots;
			if (net == 0)
			{
				intraDayAveragePrice = 0;
			}
			else
			{
				intraDayAveragePrice = intraDayOpenPosCost / net;
			}
		}
		else
		{
			intraDayAveragePriceBuys = (intraDayBuysPosCost == 0) ? 0 : intraDayBuysPosCost / intraDayBoughtLots;
			intraDayAveragePriceSells = (intraDaySellsPosCost == 0) ? 0 : intraDaySellsPosCost / intraDaySoldLots;
			double value = getValueOfIntraDayOpenPosition(price);
			if (intraDayBoughtLots != intraDaySoldLots)
			{
				intraDayOpenPL = quotedToCash(value - intraDayOpenPosCost);
				intraDayTotalPL = quotedToCash(value - intraDayCost);
				intraDayCumulativePL = intraDayTotalPL - intraDayOpenPL; 			

				intraDayAveragePrice = intraDayOpenPosCost / (intraDayBoughtLots - intraDaySoldLots);
			}
			else if (intraDayBoughtLots == intraDaySoldLots)
			{
				intraDayOpenPL = 0;
				intraDayTotalPL = quotedToCash(-intraDayCost);
				intraDayCumulativePL = intraDayTotalPL;
				intraDayAveragePrice = 0;
			}
		}
	}

	/**
	 * Marks the net lots at the given price; negative for a short position. A null price gives
	 * zero.
	 */
	private double getValueOfOpenPosition(Price price)
	{
		if (price != null)
		{
		    return price.getPrice() * (getBoughtLots() - getSoldLots());
		}
	    return 0.0;
	}
	
	private double getValueOfSodOpenPosition(Price price)
	{
		if (price != null)
		{
		    return price.getPrice() * (sodBoughtLots - sodSoldLots);
		}
	    return 0.0;
	}

	private double getValueOfIntraDayOpenPosition(Price price)
	{
		if (price != null)
		{
		    return price.getPrice() * (intraDayBoughtLots - intraDaySoldLots);
		}
	    return 0.0;
	}

	/**
	 * Reacts only to events from Order sources, for the two properties registered in
	 * registerPropertyListeners.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		Object src = evt.getSource();

		if (src instanceof Order)
		{
			Order order = (Order)src;

			String propertyName = evt.getPropertyName();

			// Check if account changed
			if ("traderAccount".equals(propertyName))
			{
				// Acts only for an account-bound position, and only when the new account differs;
				// the position is moved, then working totals are recomputed for this position.
				if (traderAccount != null && evt.getNewValue() != traderAccount)
				{
					transferPositionToTraderAccount((TraderAccount)evt.getNewValue(), order);
					updateTotalWorking(order);
				}
			}

			//orderinfo refreshed, update the working totals.
			if ("orderInfo".equals(propertyName))
			{
				updateTotalWorking(order);
			}
		}
	}

	/**
	 * Moves an order and its fills from this account's positions to the given account's.
	 * Strategies are handled per leg, and daily prompts of subtype 1 via their linked prompt; for
	 * anything else the order and its fills are removed here and then added to the new account's
	 * position for the order's tradable.
	 */
	protected void transferPositionToTraderAccount(TraderAccount traderAccount, Order order)
	{
		// Validate
		if (traderAccount == null)
		{
			logger.error("Attempt to transfer position to a null trader account.");
			return;
		}

		if (traderAccount == this.traderAccount)
		{
			logger.error("Attempt to transfer position to the same trader account.");
			return;
		}

		// The route depends on the order's own tradable rather than on this position's tradable.
		Tradable tmpTradable = order.getTradable();
	
		if (tmpTradable instanceof Strategy)
		{
			AbstractList<Tradable> subObjects = ((Strategy)tmpTradable).getSubObjects();
			adjustAccountPositions(traderAccount, order, subObjects);
		}
		else if (tmpTradable instanceof DailyPrompts && tmpTradable.getSubtype() == 1)
		{
			Tradable linkedPrompt = ((DailyPrompts)tmpTradable).getLinkedPrompt();
			adjustAccountPositionsForPrompt(traderAccount, order, linkedPrompt);
		}
		else
		{
			// Remove the order from the current position
			removeOrder(order);
			// Delete the original fills from the position
			ListModel fills = order.getFills();
			// Fills are read from the order before removal, and the same list is replayed into the
			// new position afterwards.
			int fillCount = fills.getSize();
			for (int i = 0; i < fillCount; i++)
			{
				removeAdjustment((Fill)fills.getElementAt(i));
			}
			
			// Add the order to the new position
			AbstractTraderPosition traderPosition
				= (AbstractTraderPosition)order
				.getTradable()
				.getTraderPosition(traderAccount);
				
			// Update the new trading account
			if (traderPosition != null)
			{
				// Add the order
				traderPosition.addOrder(order);
				
				// Now add the fills back
				int transferredFillCount = fills.getSize();
				for (int i = 0; i < transferredFillCount; i++)
				{
					traderPosition.addFill((Fill)fills.getElementAt(i));
				}
			}
		}
	}

	/**
	 * The order moves between the strategy-level positions without any fills; each leg position
	 * gets the order plus only the fills whose tradable is that leg, compared by identity.
	 */
	private void adjustAccountPositions(TraderAccount traderAccount, Order order, AbstractList<Tradable> subObjects)
	{
		ListModel fills = order.getFills();
		
		// Remove this order from the original trader account for the default tradable (irrelevant of whether it is a fill)
		removeOrder(order);

		// Remove this order incl. fills from the original trader account for each of the strategies legs
		for (Tradable t : subObjects)
		{
			// Leg positions are looked up under this position's account, which is still the old
			// account at this point.
			AbstractTraderPosition tp = (AbstractTraderPosition)t.getTraderPosition(this.traderAccount);

			if(tp != null)
			{
				tp.removeOrder(order);

				// Delete the original fills from the position leg
				int fillCount = fills.getSize();
				for (int i = 0; i < fillCount; i++)
				{
					Fill fill = (Fill)fills.getElementAt(i);
					if (fill.getTradable() == t)
						tp.removeAdjustment((Fill)fills.getElementAt(i));
				}
			}
		}

		// Add this order to the newly assigned trader account for the default tradable (irrelevant of whether it is a fill)
		AbstractTraderPosition traderPosition
		= (AbstractTraderPosition)order
		.getTradable()
		.getTraderPosition(traderAccount);

		if (traderPosition != null)
			traderPosition.addOrder(order);

		// Add this order incl. fills to the newly assigned trader account for each of the strategies legs
		for (Tradable t : subObjects)
		{
			// Leg positions under the new account receive the order and their matching fills; legs
			// with no position for that account are skipped.
			AbstractTraderPosition tp = (AbstractTraderPosition)t.getTraderPosition(traderAccount);

			if (tp != null)
			{
				tp.addOrder(order);

				// Now add the fills back
				int fillCount = fills.getSize();
				for (int i = 0; i < fillCount; i++)
				{
					Fill fill = (Fill)fills.getElementAt(i);
					if (fill.getTradable() == t)
						tp.addFill(fill);
				}
			}
		}
	}
	
	
	/**
	 * Only the linked prompt's positions under the old and new accounts are changed; this
	 * position's own order entry is left as it is.
	 */
	private void adjustAccountPositionsForPrompt(TraderAccount traderAccount, Order order, Tradable linkedPrompt)
	{
		ListModel fills = order.getFills();

		// Remove this order incl. fills from the original trader account
		AbstractTraderPosition tp = (AbstractTraderPosition)linkedPrompt.getTraderPosition(this.traderAccount);
		
		if (tp != null)
		{
			tp.removeOrder(order);
			
			// Delete the original fills from the position
			int fillCount = fills.getSize();
			for (int i = 0; i < fillCount; i++)
			{
				Fill fill = (Fill)fills.getElementAt(i);
				if (fill.getTradable() == linkedPrompt)
					tp.removeAdjustment((Fill)fills.getElementAt(i));
			}
		}

		// Add this order incl. fills to the newly assigned trader account
		tp = (AbstractTraderPosition)linkedPrompt.getTraderPosition(traderAccount);

		if (tp != null)
		{
			tp.addOrder(order);
			
			// Now add the fills back
			int fillCount = fills.getSize();
			for (int i = 0; i < fillCount; i++)
			{
				Fill fill = (Fill)fills.getElementAt(i);
				if (fill.getTradable() == linkedPrompt)
					tp.addFill(fill);
			}
		}
	}
	

	/**
	 * Uses the same price key as addOrder, including the zero-price fallback, so a priceless order
	 * finds the entry it was filed under.
	 */
	public void removeOrder(Order order)
	{
		if (order == null)
		{
			logger.error("Attempt to remove a null Order");
			return;
		}

		// De-register the listeners as this order is now for a different position
		deregisterPropertyListeners(order);

		Price price = order.getOrderInfo().getPrice();
		if (price == null)
		{
			Tradable t = order.getTradable();
			price = AbstractPriceFormat.getInstance(t.getTicksPerPoint(), t.getTickSize(), t).getPriceFor(DOUBLE_CONSTANT);
		}
	
		if (price != null)
		{
			DefaultOrderPositionEntry entry = (DefaultOrderPositionEntry)getOrderPositionEntry(price);
			if (entry != null)
			{
				if (entry.containsOrder(order))
				{
					entry.removeOrderFromPositionEntry(order);
				}
			}
		}

		// Working totals are recomputed with the same rules as elsewhere, and the removal is
		// repeated on the shared per-tradable position.
		updateTotalWorking(order);
		if (traderAccount != null)
			tagPositions.get(tradable).removeOrder(order);
	}

	/**
	 * A null price always counts as a change and clears the stored price. Otherwise a zero offset
	 * from the stored price means unchanged.
	 */
	private boolean hasLTPChanged(Price newLtp)
	{
		if (newLtp == null)
		{
			lastLtp = null;
			
			return true;
		}

		// Has it changed
		if (lastLtp != null && lastLtp.getPriceOffset(newLtp) == 0)
		{
			return false;
		}
		
		// It has changed
		lastLtp = newLtp.getClone();
		return true;
	}
	
	public StartOfDayTrade getStartOfDayAdjustment()
	{
		return sodAdjustment;
	}

	/**
	 * Always zero in this class.
	 */
	public double getTotalMarginPaid()
	{
		return 0.0;
	}
	
	/**
	 * Passing null removes the current start-of-day trade and applies none; its effect on the lot
	 * counters and costs is reversed before the new one is added.
	 */
	public void setStartOfDayAdjustment(StartOfDayTrade sodAdjustment)
	{
		StartOfDayTrade oldSodAdjustment = this.sodAdjustment;
		
		// The old adjustment is removed first, then the field is swapped and the new one added.
		// The new one is rejected as a duplicate if it is already in the list, and the update is
		// mirrored to the shared per-tradable position.
		if (oldSodAdjustment != null)
			removeAdjustmentAndUpdate(oldSodAdjustment);
		this.sodAdjustment = sodAdjustment;
		if (sodAdjustment != null)
			addAdjustmentAndUpdate(sodAdjustment);
		
		if (traderAccount != null)
			tagPositions.get(tradable).setStartOfDayAdjustment(sodAdjustment);
	}

	/**
	 * Set only by recalculateOptionPremium, so it stays zero unless ORM calculation is on.
	 */
	public double getOptionsPremium()
    {
	    return optionsPremium;
    }
	
	// Helper method that runs in EDT.
	private static void runInEventDispatchThread(Runnable task)
	{
		// Runs the task at once when already on the Swing event thread, otherwise queues it there,
		// so total-position listeners are notified on that thread.
		if (SwingUtilities.isEventDispatchThread())
			task.run();
		else
            SwingUtilities.invokeLater(task);
	}
}
