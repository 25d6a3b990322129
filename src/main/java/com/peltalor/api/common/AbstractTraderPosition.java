/*
 * Tracks one tradable's position, either for a trader account or as the shared per-tradable tag
 * position, from two inputs. Working orders are grouped into per-price OrderPositionTracker legs,
 * and fills are kept in a sorted adjustment list. Each added or removed adjustment updates running
 * lot and value totals. recalcNetCost and its two filtered variants then rebuild cost from the
 * sorted list, and recalculate derives averages and P/L against a reference price read from the
 * tradable's book. When traderAccount is set, order and fill changes are repeated on a static tag
 * position for the tradable, and registered listeners decide whether this object stays subscribed
 * to the tradable as a state listener.
 */
package com.peltalor.api.common;

import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.FillType;
import com.peltalor.api.Option;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Position;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.util.Disposable;
import com.peltalor.util.Preconditions;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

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

public abstract class AbstractTraderPosition extends PropertyNotifier implements PriceChangeListener, Position, Disposable, PropertyChangeListener {

	// Digest used for the position's price lookups
	private static final class RequestDigest extends com.peltalor.api.common.RequestDigest {}
	
	/**
	 * One shared digest instance, passed through DigestFactory.forRequest for every book lookup in
	 * this class.
	 */
	private static final com.peltalor.api.common.RequestDigest DIGEST = new RequestDigest();

	protected static final Logger logger = Logger.getLogger(AbstractTraderPosition.class);
	/**
	 * Shared by all instances; it fixes the order of adjustments, which matters because
	 * recalcNetCost and computeCost walk that list by index.
	 */
	private static FillComparator positionAdjustmentComparator = new FillComparator();
	/**
	 * Added in the getters; adding 0.0 leaves each returned field value unchanged.
	 */
	protected static final double DOUBLE_CONSTANT = 0.0;
	
	// Accumulation of PositionAdjustments
	
	// Primary position aggregation function: sum of trades times quantities
	protected double netCost = 0.0;
	/**
	 * Same as netCost but counting only StartOfDayTrade adjustments; futureNetCost counts only
	 * AbstractFill adjustments. All three are rebuilt from scratch by the recalc methods.
	 */
	protected double optionNetCost = 0.0;
	protected double futureNetCost = 0.0;
	// For avg buy/sell px calculation
	protected double boughtValue = 0.0;
	protected double soldValue = 0.0;
	protected double futureBoughtValue = 0.0;
	protected double futureSoldValue = 0.0;
	protected double optionBoughtValue = 0.0;
	protected double optionSoldValue = 0.0;
	// For last price P/L calculation
	protected double netValue;
	/**
	 * Signed sum of price times lots (bought positive, sold negative), restricted like the cost
	 * fields, while netValue covers every adjustment; all three are kept incrementally by the
	 * accumulate and reverse methods.
	 */
	protected double optionNetValue;
	protected double futureNetValue;
	
	// Collection of position adjustments
	protected SortedListModel adjustments = new SortedListModel(positionAdjustmentComparator);

	protected Tradable tradable;
	protected AbstractTradable2 traderAccount;
	/**
	 * Total bought lots across all adjustments; soldLots is the matching sold total.
	 */
	public int boughtLots;
	protected int optionBoughtLots;
	protected int futureBoughtLots;
	public int soldLots;
	protected int optionSoldLots;
	protected int futureSoldLots;
	/**
	 * Unfilled lots of working buy orders (sellLots for sell orders), kept as running deltas by
	 * updateOrderLots.
	 */
	protected int buyLots;
	protected int sellLots;
	/**
	 * netCost divided by net lots, or zero when flat; set by recalculate.
	 */
	public double avgPrice;
	protected double optionAvgPrice;
	protected double futureAvgPrice;
	protected double avgBuyPrice;
	protected double futureAvgBuyPrice;
	protected double futureAvgSellPrice;
	protected double optionAvgBuyPrice;
	protected double optionAvgSellPrice;
	protected double avgSellPrice;
	protected double unrealizedPnl;
	protected double optionUnrealizedPnl=DOUBLE_CONSTANT;
	protected double futureUnrealizedPnl=DOUBLE_CONSTANT;
	protected double closingValue;
	protected double futureClosingValue;
	protected double optionClosingValue;
	protected double totalClosingValue;
	protected double optionTotalPnl;
	protected double futureTotalPnl;
	protected double optionValue;
	protected double optionRealizedPnl;
	protected double futureRealizedPnl;
	
	private Price lastPrice;
	/**
	 * One OrderPositionTracker per order price; dispose sets it to null and getLeg or
	 * getLegIterator recreate it lazily.
	 */
	private ConcurrentHashMap<Price, OrderEntryModel> levelsByPrice;

	private EventListenerList positionListeners;
	private EventListenerList changeListeners;
	/**
	 * Set through setOpenAdjustment and also stored in adjustments; getRevision and the P/L
	 * helpers read its lots.
	 */
	private StartOfDayTrade openAdjustment;

	// Tradable-based position, common to all accounts
	private static HashMap<Tradable,AbstractTraderPosition> tagPositions = new HashMap<Tradable,AbstractTraderPosition>();
	// Working lots last counted per order
	private HashMap<Order,Integer> orderFilledLots = new HashMap<Order,Integer>();

	/**
	 * Requires a non-null tradable, while traderAccount may be null. A tag position for the
	 * tradable is created only on the first construction with a non-null account.
	 */
	public AbstractTraderPosition(Tradable tradable, AbstractTradable2 traderAccount) {
		Preconditions.requireNonNull(tradable, "Tradable is null");
		this.tradable = tradable;
		this.traderAccount = traderAccount;
		levelsByPrice = new ConcurrentHashMap<Price, OrderEntryModel>();
		// Tag position shared by all trader accounts of this tradable
		if (!tagPositions.containsKey(tradable) && traderAccount != null) {
			tagPositions.put(tradable, new TagPosition(tradable));
		}
	}
	
	/**
	 * Returns the shared tag position only when this position belongs to an account, otherwise
	 * null.
	 */
	@Override
	public Position getSubPosition() {
		if (traderAccount != null) { 
			return tagPositions.get(tradable);
		}
		else {
			return null;
		}
	}

	/**
	 * Orders refused by shouldBeAddedToPosition are ignored. The order is filed under the leg for
	 * its price and its working lots are counted. This position then listens to its traderAccount
	 * and orderInfo properties, and the order is forwarded to the tag position when an account is
	 * set.
	 */
	public void addOrder(Order o) {
		if (o == null) {
			logger.error("Null Order received");
			return;
		}
		if (!o.shouldBeAddedToPosition()) {
			return;
		}
		
		Price p = o.getOrderInfo().getPrice();
		// A missing price is an error only when the order type needs at least one price; otherwise
		// the leg key becomes a zero price built in the tradable's own price format.
		if (p == null) {
			OrderType type = o.getOrderType();
			if (type != null && type.getNumPricesReqd() > 0) {
				logger.error("Null Price received for order type " + o.getOrderType());
				return;
			}
			// Use zero price for no-price order types
			// wrap price to match tradable price format
			Tradable tradable = o.getTradable();
			AbstractPriceFormat format = AbstractPriceFormat.getInstance(tradable.getPriceDecimals(), tradable.getCommodity(), tradable);
			p = format.getPriceFor(0.0);
		}
		// The cast holds for legs created here, since this class only stores OrderPositionTracker
		// instances in levelsByPrice.
		OrderPositionTracker level = (OrderPositionTracker)getLeg(p);

		if (level == null) {
			level = new OrderPositionTracker(this, p);
			levelsByPrice.put(p, level);
		}
		level.addOrder(o);
		
		updateOrderLots(o);
		addOrderListeners(o);
		
		//  Add Order to Tag position for consolidated view
		if (traderAccount != null) {
			// add Order to Tag position
			tagPositions.get(tradable).addOrder(o);
		}
	}
	
	/**
	 * Counts an order's unfilled lots while it is working, then applies only the change since the
	 * last count. Example: a 10-lot buy with 4 filled counts 6; if 8 was stored before, diff is
	 * -2, buyLots drops by 2 and 6 is stored. update() runs only on a non-zero diff, but the
	 * account's change events fire on every call.
	 */
	private synchronized void updateOrderLots(Order o) {
		OrderInfo info = o.getOrderInfo(); 
		int lots=0;
		// Only working orders contribute remaining lots
		if (!info.isCompleted() && !info.isInactive()) {
			lots = info.getLots() - info.getFilledLots();
		}
		
		AbstractTradable2 acct = (AbstractTradable2) info.getTraderAccount();
		// When this position has an account, an order owned by another account contributes zero,
		// so an order moved away is counted out here.
		if (traderAccount != null && traderAccount != acct) {
			lots = 0;
		}
		else if (isExpired(o)) {
			lots = 0;
		}
		int diff = lots;
		Integer ixLots = orderFilledLots.get(o);
		if (ixLots != null) {
			diff -= ixLots.intValue();
		}
		
		if (o.getSide() == Side.BUY) {
			buyLots += diff;
		}
		else {
			sellLots += diff;				
		} 
		// Stored even when zero, so that the next call computes its delta from this value.
		orderFilledLots.put(o, lots);
		if (diff != 0) {
			update();
		}

		if (acct!= null) {
			acct.fireChangeEvents();
		}
	}
	
	/**
	 * True only for an EXPIRED or PURGED expiry status.
	 */
	private boolean isExpired(Order order) {
		ExpiryStatus status = order.getExpiryStatus();
		return  status == ExpiryStatus.EXPIRED || status == ExpiryStatus.PURGED;
	}
	
	public Tradable getTradable2() {
		return tradable;
	}

	@Override
	public Tradable getTradable() {
		return getTradable2();
	}

	@Override
	public AbstractTradable2 getPriceable() {
		return traderAccount;
	}

	/**
	 * Returns the total sold lots, the value subtracted from getBuyCount wherever this class
	 * computes net lots.
	 */
	@Override
	public int getOpenCount() {
		return soldLots;
	}
	
	/**
	 * Returns lots sold across AbstractFill adjustments.
	 */
	@Override
	public int getFillCount() {
		return futureSoldLots;
	}
	
	/**
	 * Returns lots sold across StartOfDayTrade adjustments.
	 */
	@Override
	public int getOrderCount() {
		return optionSoldLots;
	}
	
	/**
	 * Returns total bought lots; getBuyCount minus getOpenCount is the net lot count used by
	 * recalculate and netValueAt.
	 */
	@Override
	public int getBuyCount() {
		return boughtLots;
	}
	
	/**
	 * Returns lots bought across AbstractFill adjustments.
	 */
	@Override
	public int getSellCount() {
		return futureBoughtLots;
	}
	
	/**
	 * Returns lots bought across StartOfDayTrade adjustments.
	 */
	@Override
	public int getPendingCount() {
		return optionBoughtLots;
	}

	/**
	 * Returns working buy-side lots counted by updateOrderLots.
	 */
	@Override
	public int getActiveCount() {
		return buyLots;
	}
	
	/**
	 * Returns working sell-side lots counted by updateOrderLots.
	 */
	@Override
	public int getClosedCount() {
		return sellLots;
	}

	/**
	 * Returns avgPrice, the average cost of the open net lots.
	 */
	@Override
	public double getNetQuantity() {
		return avgPrice + +DOUBLE_CONSTANT;
	}

	@Override
	public double getBuyQuantity() {
		return futureAvgPrice + +DOUBLE_CONSTANT;
	}

	@Override
	public double getSellQuantity() {
		return optionAvgPrice + +DOUBLE_CONSTANT;
	}

	/**
	 * Returns avgBuyPrice, which updateOptionPremium also uses as its price input.
	 */
	@Override
	public double getAveragePrice() {
		return avgBuyPrice +DOUBLE_CONSTANT;
	}

	@Override
	public double getRealizedPnl() {
		return futureAvgBuyPrice+DOUBLE_CONSTANT;
	}

	@Override
	public double getUnrealizedPnl() {
		return optionAvgBuyPrice +DOUBLE_CONSTANT ;
	}

	@Override
	public double getMarketValue() {
		return avgSellPrice + DOUBLE_CONSTANT;
	}

	@Override
	public double getCostBasis() {
		return futureAvgSellPrice + DOUBLE_CONSTANT;
	}

	@Override
	public double getTotalValue() {
		return optionAvgSellPrice + DOUBLE_CONSTANT;
	}

	/**
	 * Option positions recompute through computeUnrealizedPnl against a fresh reference price;
	 * others return the unrealizedPnl cached by recalculate.
	 */
	@Override
	public double getMaxExposure() {
		if (isOptionPosition()) {
			return computeUnrealizedPnl() + DOUBLE_CONSTANT;
		}
		else {
			return unrealizedPnl + DOUBLE_CONSTANT;
		}
	}

	@Override
	public double getMinExposure() {
		return optionUnrealizedPnl + DOUBLE_CONSTANT;
	}

	@Override
	public double getLastPrice() {
		return optionTotalPnl + DOUBLE_CONSTANT;
	}

	@Override
	public double getOpenPnl() {
		return futureUnrealizedPnl + DOUBLE_CONSTANT;
	}

	@Override
	public double getClosedPnl() {
		return futureTotalPnl + DOUBLE_CONSTANT;
	}
	
	@Override
	public double getHighPrice() {
		return closingValue+DOUBLE_CONSTANT;
	}

	@Override
	public double getLowPrice() {
		return futureClosingValue+DOUBLE_CONSTANT;
	}

	@Override
	public double getSettlementPrice() {
		return optionClosingValue+DOUBLE_CONSTANT;
	}

	/**
	 * Option positions use computeTotalUnrealizedPnl; others return totalClosingValue from
	 * recalculate.
	 */
	@Override
	public double getBidPrice() {
		if (isOptionPosition()) {
			return computeTotalUnrealizedPnl() + DOUBLE_CONSTANT;
		}
		else {
			return totalClosingValue + DOUBLE_CONSTANT;
		}
	}

	@Override
	public double getAskPrice() {
		return optionRealizedPnl + DOUBLE_CONSTANT;
	}
	
	@Override
	public double getMidPrice() {
		return futureRealizedPnl + DOUBLE_CONSTANT;
	}

	/**
	 * Recreates the map if dispose cleared it, so a lookup after dispose returns null instead of
	 * throwing.
	 */
	@Override
	public OrderEntryModel getLeg(Price p) {
		if (levelsByPrice == null) {
			levelsByPrice = new ConcurrentHashMap<Price, OrderEntryModel>();
		}
		return levelsByPrice.get(p);
	}
	
	@Override
	public Iterator<OrderEntryModel> getLegIterator() {
		if (levelsByPrice == null) {
			levelsByPrice = new ConcurrentHashMap<Price, OrderEntryModel>();
		}
		return levelsByPrice.values().iterator();
	}
	
	/**
	 * Detaches from every order in every leg and removes those orders from the tag position. It
	 * then drops the legs, clears adjustments and unsubscribes from the tradable. Accumulated
	 * totals and lot counts are left as they are.
	 */
	@Override
	public void dispose() {
		if (levelsByPrice != null) {
			AbstractTraderPosition tagPosition = tagPositions.get(tradable);
			for (Iterator<OrderEntryModel> itr = levelsByPrice.values().iterator(); itr.hasNext(); ) {
				OrderPositionTracker level = (OrderPositionTracker)itr.next();
				ListModel orders = level.getListModel();
				for (int ix=0; ix < orders.getSize(); ix++) {
					Order o = (Order)orders.getElementAt(ix);
					removeOrderListeners(o);
					// Remove orders from Tag position
					tagPosition.removeOrder(o);
				}
				level.detachListeners();
			}
			levelsByPrice.clear();
			levelsByPrice = null;
		}
		adjustments.removeAll();
		if (subscribed) {
			subscribed = false;
			tradable.removeStateListener(this);
		}
	}
	
	/**
	 * Removing before adding keeps one registration per listener. The subscription is re-evaluated
	 * only when the list count reaches one, that is, for the first listener.
	 */
	@Override
	public void addPositionListener(PositionEventListener each) {
		if (positionListeners == null) {
			positionListeners = new EventListenerList();
		}
		// remove and re-add listener so it will be registered only once
		positionListeners.remove(PositionEventListener.class, each);
		positionListeners.add(PositionEventListener.class, each);
		if (positionListeners.getListenerCount() == 1) {
			updateSubscription();
		}
	}
	
	/**
	 * Same register-once pattern; the first change listener goes through onChangeListenerAdded,
	 * which subclasses may override.
	 */
	public void addChangeListener(PositionUpdateListener each) {
		if (changeListeners == null) {
			changeListeners = new EventListenerList();
		}
		// remove and re-add listener so it will be registered only once
		changeListeners.remove(PositionUpdateListener.class, each);
		changeListeners.add(PositionUpdateListener.class, each);
		if (changeListeners.getListenerCount() == 1) {
			onChangeListenerAdded(each);
		}
	}
	
	protected void onChangeListenerAdded(PositionUpdateListener each) {
		updateSubscription();
	}
	
	protected void onChangeListenerRemoved(PositionUpdateListener each) {
		updateSubscription();
	}
	
	/**
	 * True while this object is registered as a state listener of tradable; dispose also reads and
	 * clears it.
	 */
	boolean subscribed = false;
	/**
	 * Subscribes when any change or position listener exists or when not yet subscribed, so a call
	 * made while unsubscribed always subscribes. It unsubscribes only when already subscribed and
	 * both lists are empty.
	 */
	private void updateSubscription() {
		boolean subscribe = ((changeListeners != null && changeListeners.getListenerCount() != 0)
						|| (positionListeners != null && positionListeners.getListenerCount() != 0)  )
						|| !subscribed;
		
		if (subscribe) {
			if (!subscribed) {
				subscribed = true;
				tradable.addStateListener(this);
			}
		} 
		else {
			subscribed = false;
			tradable.removeStateListener(this);
		}
	}

	/**
	 * Returns true only when the removal left the list empty; removing one of several listeners
	 * returns false.
	 */
	@Override
	public boolean removePositionListener(PositionEventListener each) {
		if (positionListeners != null && containsListener(positionListeners.getListenerList(), each)) {
			positionListeners.remove(PositionEventListener.class, each);
			if (positionListeners.getListenerCount() == 0) {
				updateSubscription();
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by identity over the raw EventListenerList array, which holds class and listener
	 * entries alternately.
	 */
	private boolean containsListener(Object[] listeners, PositionEventListener each) {
		boolean containsListener = false;
		for (Object listener : listeners) {
			if (listener == each) {
				containsListener = true;
				break;
			}
		}
		return containsListener;
	}
	
	/**
	 * Removes PositionUpdateListener.
	 */
	public boolean removeChangeListener(PositionUpdateListener each) {
		// Returns true whenever the list ends up empty, whether or not each was registered.
		if (changeListeners == null) {
			return false;
		}
		changeListeners.remove(PositionUpdateListener.class, each);
		if (changeListeners.getListenerCount() ==0) {
			onChangeListenerRemoved(each);
			return true;
		}
		return false;
	}
	
	/**
	 * The listener array alternates class and listener, so the loop steps by two and reads odd
	 * indexes; one event is built lazily and shared by every listener.
	 */
	protected void firePositionChanged(Price price, long flags) {
		if (positionListeners == null) {
			return;
		}
		Object[] listeners = positionListeners.getListenerList();
        int numListeners = listeners.length;
        PositionChangeEvent evt = null;
        for (int i = 0; i < numListeners; i+=2) {
        	if (evt == null) evt = new PositionChangeEvent(tradable, price, traderAccount, flags);
        	((PositionEventListener) listeners[i+1]).positionChanged(evt);
        }
	}
	
	/**
	 * Calls listeners on the current thread; addAdjustment wraps this call in runOnEventThread.
	 */
	public void fireChanged() {
		if (changeListeners == null) {
			return;
		}
		Object[] listeners = changeListeners.getListenerList();
        int numListeners = listeners.length;
        for (int i = 0; i < numListeners; i+=2) {
        	((PositionUpdateListener) listeners[i+1]).positionChanged();
        }
	}

	@Override
	public ListModel getLegModel() {
		return adjustments;
	}

	@Override
	public boolean hasFills() {
		return adjustments.size() > 0;
	}
	
	public boolean containsFill(Fill adjust) {
		return adjustments.contains(adjust);
	}
	
	/**
	 * RETAINED fills and purged fills are ignored; others go through addAdjustment and are
	 * forwarded to the tag position when an account is set.
	 */
	public void addFill(Fill adjust) {
		if (adjust.getFillType() == FillType.RETAINED 
				|| adjust.getExpiryStatus() == ExpiryStatus.PURGED) {
			return;
		}

		addAdjustment(adjust);
		//  Add to associated Tag position
		if (traderAccount != null) {
			tagPositions.get(tradable).addFill(adjust);
		}
	}
	
	/**
	 * Reverses the adjustment here and in the tag position; undoAdjustment ignores an adjustment
	 * that is not stored.
	 */
	public void removeAdjustment(Fill2 adjust) {
		logger.warn(String.format("Removing position adjustment.\nPosition: %s\nPosition Adjustment: %s", this, adjust));
		undoAdjustment(adjust);
		if (traderAccount != null) {
			//  Remove from associated Tag position
			tagPositions.get(tradable).removeAdjustment(adjust);
		}
	}

	/**
	 * The running values and lot counts must change before the recalc methods, which read them,
	 * and recalculate reads the costs those methods produce. Listeners are told through
	 * fireChanged on the Swing event thread.
	 */
	private void addAdjustment(Fill2 adjust) {

		if (!canAddAdjustment(adjust)) return;

		// Save in sorted order
		adjustments.insertSorted(adjust);

		// accumulate the PA lots, and net value
		accumulateNetValue(adjust);
		accumulateOptionNetValue(adjust);
		accumulateFutureNetValue(adjust);
		boughtLots += adjust.getBoughtLots();
		soldLots += adjust.getSoldLots();

		recalcNetCost();
		recalcOptionNetCost();
		recalcFutureNetCost();
		recalculate();
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				fireChanged();
			}
		});
	}
	
	/**
	 * Mirror of addAdjustment but with no listener notification; it also clears openAdjustment if
	 * this is that adjustment.
	 */
	private void undoAdjustment(Fill2 adjust) {
		if (!adjustments.contains(adjust)) return;

		if (openAdjustment == adjust) {
			openAdjustment = null;
		}
		
		adjustments.removeIfPresent(adjust);

		// remove the PA lots and net value
		reverseNetValue(adjust);
		reverseOptionNetValue(adjust);
		reverseFutureNetValue(adjust);
		boughtLots -= adjust.getBoughtLots();
		soldLots -= adjust.getSoldLots();

		recalcNetCost();
		recalcOptionNetCost();
		recalcFutureNetCost();
		recalculate();
	}

	/**
	 * Rejects duplicates and price-less fills, since every later calculation calls
	 * getPrice().getValue().
	 */
	private boolean canAddAdjustment(Fill2 adjust) {
		// Check of duplicate adjustments
		if (adjustments.contains(adjust)) {
			logger.warn(String.format("Attempt to add duplicate PositionAdjustment to position\nAdjustment: %s\nPosition: %s", adjust, this));
			return false;
		}
		
		if (adjust.getPrice() == null) {
			logger.error("PositionAdjustment with no price: " + adjust);
			return false;
		}
		return true;
	}

	// includes start-of-day or complete adjustment set
	private void accumulateNetValue(Fill2 adjust) {
		// Every adjustment counts here: a buy of 3 at 100 adds 300 and a sell of 1 at 105
		// subtracts 105.
		Price p = adjust.getPrice();
		netValue += p.getValue() * adjust.getBoughtLots();
		netValue -= p.getValue() * adjust.getSoldLots();
	}

	/**
	 * Only StartOfDayTrade instances feed the option totals and option lot counts.
	 */
	private void accumulateOptionNetValue(Fill2 adjust) {
		if (adjust instanceof StartOfDayTrade) {
			Price p = adjust.getPrice();
			optionNetValue += p.getValue() * adjust.getBoughtLots();
			optionNetValue -= p.getValue() * adjust.getSoldLots();
			optionBoughtLots += adjust.getBoughtLots();
			optionSoldLots += adjust.getSoldLots();
		}
	}
	
	/**
	 * Only AbstractFill instances feed the future totals and future lot counts.
	 */
	private void accumulateFutureNetValue(Fill2 adjust) {
		if (adjust instanceof AbstractFill) {
			Price p = adjust.getPrice();
			futureNetValue += p.getValue() * adjust.getBoughtLots();
			futureNetValue -= p.getValue() * adjust.getSoldLots();
			futureBoughtLots += adjust.getBoughtLots();
			futureSoldLots += adjust.getSoldLots();
		}
	}

	/**
	 * Exact inverse of accumulateNetValue, so adding then removing the same fill restores
	 * netValue.
	 */
	private void reverseNetValue(Fill2 adjust) {
		Price p = adjust.getPrice();
		netValue -= p.getValue() * adjust.getBoughtLots();
		netValue += p.getValue() * adjust.getSoldLots();
	}

	private void reverseOptionNetValue(Fill2 adjust) {
		if (adjust instanceof StartOfDayTrade) {
			Price p = adjust.getPrice();
			optionNetValue -= p.getValue() * adjust.getBoughtLots();
			optionNetValue += p.getValue() * adjust.getSoldLots();
			optionBoughtLots -= adjust.getBoughtLots();
			optionSoldLots -= adjust.getSoldLots();
		}
	}
	
	private void reverseFutureNetValue(Fill2 adjust) {
		if (adjust instanceof AbstractFill) {
			Price p = adjust.getPrice();
			futureNetValue -= p.getValue() * adjust.getBoughtLots();
			futureNetValue += p.getValue() * adjust.getSoldLots();
			futureBoughtLots -= adjust.getBoughtLots();
			futureSoldLots -= adjust.getSoldLots();
		}
	}


	// Calculate actual cost of entire current position 
	//   this can be affected by entry/exit of very old lots
	protected void recalcNetCost() {
		// subtract out closed PAs
		//   if long (netLots > 0) then subtract bought lots first
		boolean netLong = true;
		// unwind is the sign applied to cost: +1 when net long, -1 when net short, where sold lots
		// are walked instead of bought ones.
		int unwind = 1;
		
		int remainingLots = boughtLots - soldLots;
		if (remainingLots < 0) {
			remainingLots = -remainingLots;
			netLong = false;
			unwind = -1;
		}

		netCost = 0.0;
		// Walks from the end of the sorted list, taking bought lots (sold lots when short) until
		// the open quantity is covered. Example: buy 3@100, buy 2@102, sell 1@105 leave 4 long;
		// the sell is skipped, 2@102 adds 204, and 3@100 is clipped to 2 and adds 200, so netCost
		// is 404.
		for (int ix = adjustments.getSize() - 1; ix >= 0 && remainingLots > 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);

			int removeLots = netLong ? each.getBoughtLots() : each.getSoldLots();
			if (removeLots > 0) {
				if (removeLots > remainingLots) removeLots = remainingLots;
				netCost += unwind*removeLots*each.getPrice().getValue();
				remainingLots -= removeLots;
			}
		}

		// more stats
		boughtValue = 0.0;
		// Gross bought and sold value over all adjustments, later divided by lot counts for the
		// average buy and sell prices.
		soldValue = 0.0;
		for (int ix = adjustments.getSize() - 1; ix >= 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);
			boughtValue += each.getBoughtLots() * each.getPrice().getValue();
			soldValue += each.getSoldLots() * each.getPrice().getValue();
		}
	}
	
	/**
	 * Same walk as recalcNetCost, limited to StartOfDayTrade adjustments and the option lot
	 * counts.
	 */
	protected void recalcOptionNetCost () {
		// subtract out closed PAs
		//   if long (netLots > 0) then subtract bought lots first
		boolean netLong = true;
		int unwind = 1;
		
		int remainingLots = optionBoughtLots - optionSoldLots;
		if (remainingLots < 0) {
			remainingLots = -remainingLots;
			netLong = false;
			unwind = -1;
		}

		optionNetCost = 0.0;
		for (int ix = adjustments.getSize() - 1; ix >= 0 && remainingLots > 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);
			if ( each instanceof StartOfDayTrade ) {
				int removeLots = netLong ? each.getBoughtLots() : each.getSoldLots();
				if (removeLots > 0) {
					if (removeLots > remainingLots) {
						removeLots = remainingLots;
						}
					optionNetCost += unwind*removeLots*each.getPrice().getValue();
					remainingLots -= removeLots;
				}
			}
		}

		// more stats
		optionBoughtValue = 0.0;
		optionSoldValue = 0.0;
		for (int ix = adjustments.getSize() - 1; ix >= 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);
			if ( each instanceof StartOfDayTrade ) {
				optionBoughtValue += each.getBoughtLots() * each.getPrice().getValue();
				optionSoldValue += each.getSoldLots() * each.getPrice().getValue();
				}
			}
	}
	
	/**
	 * Same walk as recalcNetCost, limited to AbstractFill adjustments and the future lot counts.
	 */
	protected void recalcFutureNetCost () {
		// subtract out closed PAs
		//   if long (netLots > 0) then subtract bought lots first
		boolean netLong = true;
		int unwind = 1;
		
		int remainingLots = futureBoughtLots - futureSoldLots;
		if (remainingLots < 0) {
			remainingLots = -remainingLots;
			netLong = false;
			unwind = -1;
		}

		futureNetCost = 0.0;
		for (int ix = adjustments.getSize() - 1; ix >= 0 && remainingLots > 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);
			if ( each instanceof AbstractFill ) {
				int removeLots = netLong ? each.getBoughtLots() : each.getSoldLots();
				if (removeLots > 0) {
					if (removeLots > remainingLots) {
						removeLots = remainingLots;
						}
					futureNetCost += unwind*removeLots*each.getPrice().getValue();
					remainingLots -= removeLots;
				}
			}
		}

		// more stats
		futureBoughtValue = 0.0;
		futureSoldValue = 0.0;
		for (int ix = adjustments.getSize() - 1; ix >= 0; ix--) {
			Fill2 each = (Fill2)adjustments.getElementAt(ix);
			if ( each instanceof AbstractFill ) {
				futureBoughtValue += each.getBoughtLots() * each.getPrice().getValue();
				futureSoldValue += each.getSoldLots() * each.getPrice().getValue();
				}
			}
	}

	/**
	 * Subclass hook; update() calls it when working lots change and on price changes.
	 */
	public abstract void onUpdate();
	
	public void update() {
		onUpdate();
	}

	/**
	 * Net lots minus the open adjustment's own net lots; e.g. 10 bought, 4 sold and an open
	 * adjustment that bought 5 give 6 - 5 = 1.
	 */
	@Override
	public int getRevision() {
		// return diff between current data and data at open
		int count = getBuyCount() - getOpenCount();
		if (openAdjustment != null) {
			count = count - openAdjustment.getBoughtLots() + openAdjustment.getSoldLots();
		}
		return count;
	}
	
	/**
	 * Removing first means an order added twice does not get duplicate listeners.
	 */
	private void addOrderListeners(Order o) {
		removeOrderListeners(o);
		o.addPropertyChangeListener("traderAccount", this);
		o.addPropertyChangeListener("orderInfo", this);
	}
	
	private void removeOrderListeners(Order o) {
		o.removePropertyChangeListener("traderAccount", this);
		o.removePropertyChangeListener("orderInfo", this);
	}

	/**
	 * Reads only book entry type 5, without the fallbacks of getReferencePrice. It recomputes and
	 * notifies only when updateLastPrice reports a change, and here fireChanged runs on the
	 * calling thread.
	 */
	@Override
	public void priceChange(PriceEvent evt) {
		Price price = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 5);
			
		if (updateLastPrice(price)) {
			recalculate();
			update();
			fireChanged();
		}
	}
	
	/**
	 * Subclass conversion applied to every price-times-lots difference before it is stored as P/L
	 * or closing value.
	 */
	protected abstract double calculateValue(double cost);
	
	/**
	 * Subclasses returning true switch getMaxExposure and getBidPrice to the computed variants and
	 * enable updateOptionPremium.
	 */
	protected boolean isOptionPosition() {
		return false;
	}

	/**
	 * Uses entry 5 when it has positive value and volume; otherwise it tries 76 and, only if that
	 * is null, 77, so the result may still be null or zero-valued.
	 */
	private Price getReferencePrice() {
		Price price = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 5);
		// fall back to other price fields when the first one is unusable
		if (price == null || price.getValue() <= 0 || price.getVolume() <= 0) {
			price = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 76);
			if (price == null) {
				price = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 77);
			}
		}
		return price;
	}
	
	/**
	 * Returns the cached unrealizedPnl only with a non-zero reference price, bought lots not above
	 * sold lots, and no open adjustment whose bought lots cover soldLots; otherwise it returns
	 * zero.
	 */
	private double computeUnrealizedPnl() {

		Price price = getReferencePrice();

		double pnl = unrealizedPnl;

		if (price == null || price.getValue() == 0) {
			pnl=0.0;
		}
		else if (openAdjustment != null && openAdjustment.getBoughtLots() > 0 && openAdjustment.getBoughtLots() >= soldLots) {
			pnl=0.0;
		}
		else if (boughtLots > soldLots) {
			pnl=0.0;
		}
		return pnl;
	}

	/**
	 * Zero without a usable price or when the open adjustment's bought lots cover soldLots, and
	 * computeCost when it has fewer. Otherwise the result is built from totalClosingValue: alone
	 * when bought is below sold, minus unrealizedPnl when above, plus it when equal.
	 */
	private double computeTotalUnrealizedPnl() {

		Price price = getReferencePrice();

		double pnl;

		if (price == null || price.getValue() == 0) {
			pnl=0.0;
		}
		else if (openAdjustment != null && openAdjustment.getBoughtLots() > 0 && openAdjustment.getBoughtLots() >= soldLots) {
			pnl=0.0;
		}
		else if (openAdjustment != null && openAdjustment.getBoughtLots() > 0) {
			pnl=computeCost();			
		}
		else if (getBuyCount() < getOpenCount()) {
			pnl=totalClosingValue;
		}
		else if (getBuyCount() > getOpenCount()) {
			pnl=totalClosingValue-unrealizedPnl;
		}				
		else {
			pnl=totalClosingValue+unrealizedPnl;			
		}
		return pnl;
	}


	/**
	 * Walks the leg list in order, adding the held net lots times each price step. Example: buys
	 * of 2@100 and 1@103 then a sell of 1@104 give 0 + 2*3 + 3*1 = 9 before calculateValue;
	 * entries that are not Fill are skipped.
	 */
	protected double computeCost() {
		double cost=0.0, lastPx=0.0;
		int longLots=0, shortLots=0, openBoughtLots=0;
		
		ListModel legs = getLegModel();

		if (openAdjustment != null && openAdjustment.getBoughtLots() > 0) {
			openBoughtLots = openAdjustment.getBoughtLots();
		}
			
		for (int j=0; j < legs.getSize(); j++) {
			Object next = legs.getElementAt(j);
			if (next instanceof Fill) {
				Fill fill = (Fill)next;
				// On the first Fill the net lots are zero, so the starting lastPx of 0 adds
				// nothing.
				cost+=((longLots-shortLots)*(fill.getPrice().getValue()-lastPx));
				lastPx=fill.getPrice().getValue();
				if (fill.getBuySell() == Side.BUY) {
					longLots+=fill.getLots();
				} else {
					// Sells first use up the open adjustment's bought lots and count as short only
					// beyond them; e.g. 5 open lots and a sell of 7 add 2 short lots.
					if (openBoughtLots > 0) {
						if (openBoughtLots >= fill.getLots()) {
							openBoughtLots-=fill.getLots();
						}
						else {
							shortLots+=fill.getLots()-openBoughtLots;
							openBoughtLots=0;
						}
					} 
					else {
						shortLots+=fill.getLots();
					}
				}
			}
		}
		return calculateValue(cost);
	}
	
	/**
	 * Only for option positions: casts the tradable to Option and values the absolute net lots at
	 * getAveragePrice as a buy.
	 */
	private void updateOptionPremium() {
		if (isOptionPosition()) {
			optionValue =  ((Option)getTradable2()).calculateValue(getAveragePrice(), 
						Math.abs(getBuyCount() - getOpenCount()),
							Side.BUY);
		}
	}
	
	/**
	 * Runs the option and future splits first, each with its own price lookup, then the totals.
	 * Without a price, P/L is zero and closing is calculateValue(netCost - netValue). Example with
	 * a price: 4 long at 106, netCost 404 and netValue 399 give unrealized calculateValue(20),
	 * total calculateValue(25), closingValue their difference and avgPrice 101.
	 */
	protected void recalculate() 
	{
		recalculateOption();
		recalculateFuture();
	
		Price price = getReferencePrice();
		updateOptionPremium();
		if (price == null) {
			// set close values = -(net value) which is the net cost if closed at quoted price
			// set pnl values = 0  since there is no market value
			unrealizedPnl = 0.0;
		    // A zero value yields a zero average instead of a division.
		    avgBuyPrice = boughtValue == 0 ? 0 : boughtValue / getBuyCount();
		    avgSellPrice = soldValue == 0 ? 0 : soldValue / getOpenCount();
			totalClosingValue = closingValue = calculateValue(-(netValue-netCost));
			double netLots = getBuyCount() - getOpenCount();
			if (netLots == 0.0) {
				avgPrice = 0.0;
			}
			else {
				avgPrice = netCost / netLots;
			}
			return;
		}
		avgBuyPrice = boughtValue == 0 ? 0 : boughtValue / getBuyCount();
		avgSellPrice = soldValue == 0 ? 0 : soldValue / getOpenCount();
		double value = netValueAt(price);
		// A flat position has no unrealized P/L, and its whole closing value is the negated net
		// value; e.g. buy 2@100 and sell 2@103 give netValue -6 and calculateValue(6).
		if(getBuyCount() != getOpenCount()) {
			unrealizedPnl = calculateValue(value - netCost);
			totalClosingValue = calculateValue(value - netValue);
			closingValue = totalClosingValue - unrealizedPnl;
			avgPrice = netCost / (getBuyCount() - getOpenCount());
		}
		else {
			unrealizedPnl = 0.0;
			totalClosingValue = calculateValue(-netValue);
			closingValue = totalClosingValue;
			avgPrice = 0.0;
		}
	}

	/**
	 * Same formulas as recalculate, applied to the StartOfDayTrade totals.
	 */
	protected void recalculateOption()
	{
		Price price = getReferencePrice();
		if (price == null) {
			// set close optionValues = -(net value) which is the net cost if closed at quoted price
			// set pnl optionValues = 0  since there is no market value
			optionUnrealizedPnl = 0.0;
			optionAvgBuyPrice = optionBoughtValue == 0 ? 0 : optionBoughtValue / optionBoughtLots;
			optionAvgSellPrice = optionSoldValue == 0 ? 0 : optionSoldValue / optionSoldLots;
			optionTotalPnl = optionClosingValue = calculateValue(-(optionNetValue-optionNetCost));
			double netLots = optionBoughtLots - optionSoldLots;
			if (netLots == 0.0) {
				optionAvgPrice = 0.0;
			}
			else {
				optionAvgPrice = optionNetCost / netLots;
			}
			return;
		}
		optionAvgBuyPrice = optionBoughtValue == 0 ? 0 : optionBoughtValue / optionBoughtLots;
		optionAvgSellPrice = optionSoldValue == 0 ? 0 : optionSoldValue / optionSoldLots;
		double value = optionNetValueAt(price);
		if(optionBoughtLots != optionSoldLots) {
			optionUnrealizedPnl = calculateValue(value - optionNetCost);
			optionTotalPnl = calculateValue( value - optionNetValue);
			optionClosingValue = optionTotalPnl - optionUnrealizedPnl;
			optionAvgPrice = optionNetCost / (optionBoughtLots - optionSoldLots);
		}
		else {
			optionUnrealizedPnl = 0.0;
			optionTotalPnl = calculateValue(-optionNetValue);
			optionClosingValue = optionTotalPnl;
			optionAvgPrice = 0.0;
		}
	}

	/**
	 * Same formulas as recalculate, applied to the AbstractFill totals.
	 */
	protected void recalculateFuture()
	{
		Price price = getReferencePrice();
		if (price == null) {
			// set close futureValues = -(net value) which is the net cost if closed at quoted price
			// set pnl futureValues = 0  since there is no market value
			futureUnrealizedPnl = 0.0;
			futureAvgBuyPrice = futureBoughtValue == 0 ? 0 : futureBoughtValue / futureBoughtLots;
			futureAvgSellPrice = futureSoldValue == 0 ? 0 : futureSoldValue / futureSoldLots;
			futureTotalPnl = futureClosingValue = calculateValue(-(futureNetValue-futureNetCost));
			double netLots = futureBoughtLots - futureSoldLots;
			if (netLots == 0.0) {
				futureAvgPrice = 0.0;
			}
			else {
				futureAvgPrice = futureNetCost / netLots;
			}
			return;
		}
		futureAvgBuyPrice = futureBoughtValue == 0 ? 0 : futureBoughtValue / futureBoughtLots;
		futureAvgSellPrice = futureSoldValue == 0 ? 0 : futureSoldValue / futureSoldLots;
		double value = futureNetValueAt(price);
		if(futureBoughtLots != futureSoldLots) {
			futureUnrealizedPnl = calculateValue(value - futureNetCost);
			futureTotalPnl = calculateValue( value - futureNetValue);
			futureClosingValue = futureTotalPnl - futureUnrealizedPnl;
			futureAvgPrice = futureNetCost / (futureBoughtLots - futureSoldLots);
		}
		else {
			futureUnrealizedPnl = 0.0;
			futureTotalPnl = calculateValue(-futureNetValue);
			futureClosingValue = futureTotalPnl;
			futureAvgPrice = 0.0;
		}
	}

	/**
	 * Price times net lots, e.g. 106 × 4 = 424; the result is negative when short.
	 */
	private double netValueAt(Price p) {
		if (p == null) {
			return 0.0;
		}
		else {
			int netLots = getBuyCount() - getOpenCount();
			return p.getValue() * netLots;
		}
	}

	private double optionNetValueAt(Price p) {
		if (p == null) {
			return 0.0;
		}
		else {
			int netLots = optionBoughtLots - optionSoldLots;
			return p.getValue() * netLots;
		}
	}
	
	private double futureNetValueAt(Price p) {
		if (p == null) {
			return 0.0;
		}
		else {
			int netLots = futureBoughtLots - futureSoldLots;
			return p.getValue() * netLots;
		}
	}

	/**
	 * Only Order sources are handled. A traderAccount change to a different account moves the
	 * order and its fills through transferTo and then recounts its lots. An orderInfo change only
	 * recounts working lots.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		if (source instanceof Order) {
			Order o = (Order)source;
			String prop = evt.getPropertyName();

			if ("traderAccount".equals(prop)) {
				// order moved to another trader account
				if (traderAccount != null && evt.getNewValue() != traderAccount) {
					transferTo((AbstractTradable2)evt.getNewValue(), o);
					updateOrderLots(o);
				}
			}
			if ("orderInfo".equals(prop)) {
				updateOrderLots(o);
			}
		}
	}
	
	/**
	 * Chooses one of three routes from the order's tradable. A Strategy moves the order and each
	 * sub-tradable's fills; a PromptContract of subtype 1 moves those of its alternate prompt.
	 * Otherwise this position drops the order and all its fills, and the new account's position
	 * re-adds them.
	 */
	protected void transferTo(AbstractTradable2 newTraderAcct, Order order) {
		if (newTraderAcct == null) {
			logger.error("Attempt to transfer position to a null trader account.");
			return;
		}
		if (newTraderAcct == traderAccount) {
			logger.error("Attempt to transfer position to the same trader account.");
			return;
		}
	
		Tradable t = order.getTradable();
		if (t instanceof Strategy) {
			Strategy strategy = (Strategy)t; 
			AbstractList<Tradable> subs = strategy.getSubObjects();
			transferToTradables(newTraderAcct, order, subs);
		}
		else if (t instanceof PromptContract && t.getSubtype() == 1) {
			PromptContract prompt = (PromptContract)t;
			Tradable contract = prompt.getAlternatePrompt();
			transferToTradable(newTraderAcct, order, contract);
		}
		else {
			// removeOrder and removeAdjustment here also repeat the removal on the tag position.
			removeOrder(order);
			ListModel fills = order.getFills();
			int count = fills.getSize();
			for (int ix=0; ix < count; ix++) {
				removeAdjustment((Fill2)(Fill)fills.getElementAt(ix));
			}
			
			// A null book view leaves the order and its fills out of every account position.
			AbstractTraderPosition pos = (AbstractTraderPosition)order.getTradable().getBookView(newTraderAcct);
			
			if (pos != null) {
				pos.addOrder(order);

				count = fills.getSize();
				for (int ix=0; ix < count; ix++) {
					pos.addFill((Fill)fills.getElementAt(ix));
				}
			}
		}
	}

	/**
	 * Removes the order here and from each sub-tradable's current-account position, taking away
	 * only that sub-tradable's fills. It then adds the order to the new strategy position before
	 * giving each sub-tradable's new position the order and its matching fills.
	 */
	private void transferToTradables(
			AbstractTradable2 newTraderAcct, 
			Order order, AbstractList<Tradable> subs) {
		Tradable tag;
		ListModel fills = order.getFills();
		int count;
		removeOrder(order);
		for (Iterator<Tradable> ix = subs.iterator(); ix.hasNext(); ) {
			tag = ix.next();
			AbstractTraderPosition traderPos = (AbstractTraderPosition)tag.getBookView(traderAccount);
			if (traderPos != null) {
				// remove from old position(s)
				traderPos.removeOrder(order);
				count = fills.getSize();
				for (int ii=0; ii < count; ii++) {
					// Identity comparison, so only fills booked against this sub-tradable are
					// moved.
					if (((Fill)fills.getElementAt(ii)).getTradable() == tag) {
						traderPos.removeAdjustment((Fill2)(Fill)fills.getElementAt(ii));
					}
				}
			}
		}
		// add to new position(s)
			
		// re-add order to the strategy position first
		AbstractTraderPosition pos = (AbstractTraderPosition)order.getTradable().getBookView(newTraderAcct);
		if (pos != null) {
			pos.addOrder(order);
		}				

		for (Iterator<Tradable> ix = subs.iterator(); ix.hasNext(); ) {
			tag = ix.next();
			AbstractTraderPosition traderPos = (AbstractTraderPosition)tag.getBookView(newTraderAcct);
			if (traderPos != null) {
				traderPos.addOrder(order);

				count = fills.getSize();
				for (int ii=0; ii < count; ii++) {
					Fill fill = (Fill)fills.getElementAt(ii);
					if (fill.getTradable() == tag) {
						traderPos.addFill(fill);
					}
				}
			}
		}
	}

	// transfers a single leg
	private void transferToTradable(
			AbstractTradable2 newTraderAcct, 
			Order order, Tradable t) {
		
		// Single-leg route: only fills whose tradable is t move, and removeOrder is not called on
		// this position itself.
		ListModel fills = order.getFills();
		int count;

		// remove from old position(s)
		AbstractTraderPosition traderPos = (AbstractTraderPosition)t.getBookView(traderAccount);
		if (traderPos != null) {
			traderPos.removeOrder(order);
			count = fills.getSize();
			for (int ix=0; ix < count; ix++) {
				if (((Fill)fills.getElementAt(ix)).getTradable() == t) {
					traderPos.removeAdjustment((Fill2)(Fill)fills.getElementAt(ix));
				}
			}
		}
		
		// add to new position(s)
		traderPos = (AbstractTraderPosition)t.getBookView(newTraderAcct);
		if (traderPos != null) {
			traderPos.addOrder(order);

			count = fills.getSize();
			for (int ix=0; ix < count; ix++) {
				Fill fill = (Fill)fills.getElementAt(ix);
				if (fill.getTradable() == t) {
					traderPos.addFill(fill);
				}
			}
		}				
	}

	/**
	 * Unhooks listeners and drops the order from the leg for its current price when present. It
	 * then recounts its working lots and repeats the removal on the tag position when an account
	 * is set.
	 */
	public void removeOrder(Order o) {
		if (o == null) {
			logger.error("Attempt to remove a null Order");
			return;
		}
		removeOrderListeners(o);
		Price p = o.getOrderInfo().getPrice();
		if (p != null) { 
			OrderPositionTracker level = (OrderPositionTracker)getLeg(p);
			if (level != null) {
				if (level.containsOrder(o)) {
					level.removeOrder(o);
				}
			}
		}
		updateOrderLots(o);
		if (traderAccount != null) {
			tagPositions.get(tradable).removeOrder(o);
		}
	}
	
	/**
	 * Returns true when the price is null or differs from the stored one by compareTo2, so a
	 * missing price always triggers recalculation; a copy of p is stored.
	 */
	private boolean updateLastPrice(Price p) {
		if (p == null) {
			lastPrice = null;
			return true;
		}
		
		if (lastPrice != null && lastPrice.compareTo2(p) == 0) {
			return false;
		}
		lastPrice = p.copy();
		return true;
		
	}

	public StartOfDayTrade getOpenAdjustment() {
		return openAdjustment;
	}

	/**
	 * Always returns zero here.
	 */
	@Override
	public double getTotalPnl() {
		return 0;
	}

	/**
	 * The field is replaced before the old value is undone, so undoAdjustment resets
	 * openAdjustment only when old and new are the same object. Passing null just removes the old
	 * one, and the tag position receives the same value.
	 */
	public void setOpenAdjustment(StartOfDayTrade adjust) {
		StartOfDayTrade oldAdjust = openAdjustment;
		openAdjustment = adjust;
		if (oldAdjust != null) {
			undoAdjustment(oldAdjust);
		}
		if (adjust != null) {
			addAdjustment(adjust);
		}
		//  Update TAG Position for consolidated view
		if (traderAccount != null) {
			tagPositions.get(tradable).setOpenAdjustment(adjust);
		}
	}
	/**
	 * Runs at once on the Swing event thread and otherwise queues with invokeLater, so callers on
	 * other threads may return before listeners run.
	 */
	private static void runOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
