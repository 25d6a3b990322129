/*
 * Presents a set of leg tradables described by a BEPSpec as one tradable whose book is derived
 * from those legs. Two calculators share one callback object: BestPriceCalculator supplies best
 * bid, offer, last, high and low, and DOMCalculator supplies depth levels, with getBookEntry
 * preferring DOM level zero and falling back to the best price. The first listener of either kind
 * attaches priceListener and recalcListener to the collected leg tradables, and the last removal
 * detaches them, with both lists guarded by the listeners monitor. Leg state changes refresh the
 * best price and reach state listeners, while leg quote changes refresh depth and reach depth
 * listeners through the callback's pricesUpdated.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.BepLegStrategy;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.Position;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RFQ;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.core.bep.price.BestPriceCalculator;
import com.peltalor.core.bep.price.DOMCalculator;
import com.peltalor.core.bep.price.DOMPrice;
import com.peltalor.core.bep.price.PriceCalculatorCallback;
import com.peltalor.core.common.TradableCollector;
import com.peltalor.core.common.a.BaseStrategy;
import com.peltalor.core.common.b.TickSizes;
import com.peltalor.core.common.d.Ratio;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

/**
 * A best execution pricing strategy built from a {@link BEPSpec}.
 */
public class BEPStrategy extends BaseStrategy implements ConfigurableStrategy {

	/**
	 * Live spec: setColor and removeSubscription change it in place, and flush hands out this same
	 * object.
	 */
	private BEPSpec spec;
	/**
	 * Read by the calculators through the callback's usesFullDepth, so switching it changes what
	 * the next recalculation produces.
	 */
	private boolean fullDepth = false;
	/**
	 * Latch that setSpec sets and nothing here resets; hasOrders reports it, so once set it stays
	 * set.
	 */
	private boolean orderSent = false;

	/**
	 * Powers of ten from 10^0 to 10^18, indexed by a decimal count; getSymbol turns a count of 4
	 * into a tick of 1.0 / 10000 = 0.0001.
	 */
	public static final long[] POW10 = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000,
			10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L,
			10000000000000000L, 100000000000000000L, 1000000000000000000L };

	/**
	 * @return true if these prices are for outright volumes up to specified
	 *         depth, or just best price.
	 */
	@Override
	public boolean isEnabled() {
		return fullDepth;
	}

	/**
	 * Called to indicate that full depth is subscribed. Forces a recalculation
	 * if necessary.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// True only when moving from false to true, so calling setEnabled(true) twice recalculates
		// once, and disabling never recalculates.
		boolean firstSubscriber = (!this.fullDepth && enabled);
		this.fullDepth = enabled;
		if (firstSubscriber) {
			// Passes true here, whereas quote-driven recalculation in recalcListener passes false.
			domCalculator.recalculate(true);
		}
	}

	/**
	 * Create a new Best Execution Pricing Strategy tradable.
	 * 
	 * @param spec
	 *            the strategy data
	 * @param session
	 *            the session
	 */
	public BEPStrategy(BEPSpec spec, Session session) {
		super(session, BEPUtils.getExchangeName());
		this.spec = spec;
	}

	/**
	 * The side is passed as 0 for buy and 1 for sell, and the price is rounded to the nearest step
	 * by the data source.
	 */
	private Price createStrategyPrice(int volume, double price, boolean outright, boolean buy) {
		return session.getDataSource().getPrice(this, volume, price, outright, false, (buy ? 0 : 1),
				RoundingMode.ROUND_NEAREST);
	}

	/**
	 * Builds new wrapper objects from the spec on every call, so the legs always match the spec,
	 * but the same leg is a different object on each call; getLeg, getLegCount and getLegTradables
	 * each rebuild the whole list.
	 */
	public List<BepLegStrategy> getLegStrategies() {
		List<BepLegStrategy> ret = new ArrayList<BepLegStrategy>();
		for (BEPLegSpec leg : spec.getLegsSpec()) {
			ret.add(new BEPStrategyLeg(leg));
		}
		return ret;
	}

	/**
	 * Get the tradable grid column model.
	 * 
	 * @return tradable grid column model
	 */
	@Override
	public ListModel getLegModel() {
		return Tradable.NO_FUTURE;
	}

	/**
	 * Get the type identifier.
	 * 
	 * @return type identifier
	 */
	@Override
	public int getTypeId() {
		return 1000;
	}

	/**
	 * Get the specified leg.
	 * 
	 * @param location
	 *            leg number
	 * @return specified leg
	 */
	@Override
	public StrategyLeg getLeg(int location) {
		// An index outside 0..getLegCount()-1 throws IndexOutOfBoundsException from the freshly
		// built list.
		return (StrategyLeg) getLegStrategies().get(location);
	}

	/**
	 * Get the number of legs in the strategy.
	 * 
	 * @return number of legs
	 */
	@Override
	public int getLegCount() {
		return getLegStrategies().size();
	}

	@Override
	public String getDescription() {
		return spec.getName();
	}

	@Override
	public boolean isInCategory(Strategy.StrategyCategory category) {
		return false;
	}

	@Override
	public String getName() {
		return spec.getName();
	}

	/**
	 * The code the manager keeps the strategy under and finds it by: its name and exchange, e.g. "B1/BestX".
	 */
	@Override
	public String getExchangeCode() {
		return getFullKey();
	}

	@Override
	public int getSubtype() {
		return 0;
	}

	/**
	 * Get the lot size
	 * 
	 * @return lot size
	 */
	@Override
	public String getLotSize() {
		return "";
	}

	@Override
	public Date getExpiryDate() {
		return null;
	}

	/**
	 * Cached lazily by getSymbol; nothing here clears it, so later changes to the spec's pricing
	 * or legs are not reflected once it is set.
	 */
	Ratio pricingInfo = null;

	private Ratio getSymbol() {
		if (pricingInfo == null) {
			// The default picks the leg with the most decimals; with legs of 2 and 4 decimals, mul
			// ends at 4 and t is the 4-decimal leg, and on a tie the strict comparison keeps the
			// first such leg.
			if (spec.getPricing().equals(BEPSpec.TickSize.defaultSize)) {
				// use the smallest ticksize as default.
				int mul = -1;
				Tradable t = null;
				for (BEPLegSpec bepLegSpec : spec.getLegsSpec()) {
					int a = bepLegSpec.getTradable().getStatus().getDecimals();
					if (mul < a) {
						mul = a;
						t = bepLegSpec.getTradable();
					}
				}
				double d = (1.0 / POW10[mul]);
				// The tick comes from the largest decimal count, but the multiplier comes from the
				// chosen leg's own price decimals.
				pricingInfo = new Ratio(d, t.getPriceDecimals());
			} else {
				// Any pricing other than the default is looked up in the shared tick-size table.
				pricingInfo = TickSizes.getTickDataHolder().getRatio(spec.getPricing());
			}
		}
		return pricingInfo;
	}

	@Override
	public int getPriceDecimals() {
		// The price decimals and commodity come from the same cached Ratio, so both follow
		// whatever getSymbol chose first.
		return getSymbol().getMultiplier();
	}

	@Override
	public double getCommodity() {
		return getSymbol().getRatio();
	}

	@Override
	public Market getCommodity2() {
		return NO_COMMODITY;
	}

	@Override
	public boolean isActive() {
		return getCommodity2() != NO_COMMODITY;
	}

	/**
	 * Add a strategy state listener and send it the current state. The first
	 * listener registers this strategy with its leg tradables.
	 * 
	 * @param listener
	 *            the listener that will be notified of any update events that occur
	 */
	@Override
	public void addStateListener(PriceChangeListener listener) {
		synchronized (listeners) {
			// Checked before adding, so it is true only when neither list has any listener;
			// addQuoteListener uses the same test, which attaches leg listeners once for both
			// kinds.
			boolean registerStateListener = listeners.size() == 0 && depthListeners.size() == 0;

			if (!listeners.contains(listener))
				listeners.add(listener);

			if (registerStateListener) {
				Collection<Tradable> collection = new TradableCollector<Tradable>().collect(this);
				for (Tradable tk : collection) {
					tk.addStateListener(priceListener);
					tk.addQuoteListener(recalcListener);
				}
			}

			// Send the current state
			Price total = getLevel(Tradable.TOTAL_PRICE);
			int totalVolume = (total == null ? 0 : total.getVolume());
			listener.priceChange(new PriceEvent(this, getLevel(Tradable.LAST_PRICE), totalVolume, PriceEvent.ALL_PRICES_CHANGED));
		}
	}

	/**
	 * RemovePriceListener. This removed the listener from this collection.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	@Override
	public void removeStateListener(PriceChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			// Checked after removal, so removing the last listener of either list, with the other
			// already empty, detaches the leg listeners.
			boolean removeStateListener = listeners.size() == 0 && depthListeners.size() == 0;

			if (removeStateListener) {
				Collection<Tradable> collection = new TradableCollector<Tradable>().collect(this);
				for (Tradable tk : collection) {
					tk.removeStateListener(priceListener);
					tk.removeQuoteListener(recalcListener);
				}
			}
		}
	}

	/**
	 * Runs on leg state changes and recalculates the best price before anything reads getLevel, so
	 * the event carries fresh last and total values; a zero change mask sends nothing.
	 */
	PriceChangeListener priceListener = new PriceChangeListener() {
		@Override
		public void priceChange(PriceEvent evt) {
			// update the base object before notifying any listeners
			int changes = priceCalculator.recalculate();
			if (changes != 0) {
				// the volume of level 25 is sent with the event
				Price total = getLevel(Tradable.TOTAL_PRICE);
				int totalVolume = (total == null ? 0 : total.getVolume());
				notifyListeners(new PriceEvent(BEPStrategy.this, getLevel(Tradable.LAST_PRICE), totalVolume, changes));
			}
		}
	};

	// recalculates levels if quotes have changed
	PriceChangeListener recalcListener = new PriceChangeListener() {

		@Override
		public void priceChange(PriceEvent evt) {
			// Depth results do not go out here; they reach listeners through the callback's
			// pricesUpdated.
			domCalculator.recalculate(false);
		}
	};

	/**
	 * The one channel both calculators use to read the spec, legs and depth flag, to build prices,
	 * and to push depth results back to listeners.
	 */
	private PriceCalculatorCallback calculatorInput = new PriceCalculatorCallback() {

		@Override
		public BEPSpec getSpec() {
			return spec;
		}

		@Override
		public ConfigurableStrategy getStrategy() {
			return BEPStrategy.this;
		}

		@Override
		public List<com.peltalor.api.BEPStrategyLeg> getLegs() {
			// Copied into a new list of the API leg type, so calculators never hold the list built
			// by getLegStrategies.
			return new ArrayList<com.peltalor.api.BEPStrategyLeg>(getLegStrategies());
		}

		@Override
		public Price createPrice(int volume, double price, boolean usesImplied, boolean isBid) {
			return createStrategyPrice(volume, price, usesImplied, isBid);
		}

		@Override
		public boolean usesFullDepth() {
			return isEnabled();
		}

		@Override
		public void pricesUpdated(int priceChangeMask) {
			Price total = getLevel(Tradable.TOTAL_PRICE);
			int totalVolume = (total == null ? 0 : total.getVolume());
			notifyDepthListeners(new PriceEvent(BEPStrategy.this, BEPStrategy.this.getLevel(Tradable.LAST_PRICE), totalVolume, priceChangeMask));
		}
	};

	/**
	 * Field initialisers run in textual order, so calculatorInput must stay declared above these
	 * lines or both calculators receive null.
	 */
	DOMCalculator domCalculator = new DOMCalculator(calculatorInput);
	BestPriceCalculator priceCalculator = new BestPriceCalculator(calculatorInput);

	/** The price change listeners to notify of changes to prices */
	final List<PriceChangeListener> listeners = new ArrayList<PriceChangeListener>();
	/**
	 * Quote listeners; guarded by the listeners monitor rather than by their own, so both lists
	 * change under one lock.
	 */
	final List<PriceChangeListener> depthListeners = new ArrayList<PriceChangeListener>();

	/**
	 * Copies the list under the lock and calls outside it, so a listener can add or remove
	 * listeners during its callback without a ConcurrentModificationException and without holding
	 * the lock.
	 */
	private void notifyListeners(PriceEvent event) {
		List<PriceChangeListener> maintainListenerList = null;
		synchronized (listeners) {
			maintainListenerList = new ArrayList<PriceChangeListener>(listeners);
		}
		for (PriceChangeListener lfe : maintainListenerList) {
			lfe.priceChange(event);
		}

	}

	@Override
	public void addQuoteListener(PriceChangeListener listener) {
		synchronized (listeners) {
			// Same first-listener test as addStateListener, so adding a quote listener also
			// attaches leg listeners if no state listener exists.
			boolean registerStateListener = listeners.size() == 0 && depthListeners.size() == 0;

			if (!depthListeners.contains(listener))
				depthListeners.add(listener);

			if (registerStateListener) {
				Collection<Tradable> collection = new TradableCollector<Tradable>().collect(this);
				for (Tradable tk : collection) {
					tk.addStateListener(priceListener);
					tk.addQuoteListener(recalcListener);
				}
			}

			// Send the current state
			Price total = getLevel(Tradable.TOTAL_PRICE);
			int totalVolume = (total == null ? 0 : total.getVolume());
			listener.priceChange(new PriceEvent(this, getLevel(Tradable.LAST_PRICE), totalVolume, PriceEvent.ALL_PRICES_CHANGED));
		}

	}

	@Override
	public void removeQuoteListener(PriceChangeListener listener) {
		synchronized (listeners) {
			depthListeners.remove(listener);
			boolean removeStateListener = listeners.size() == 0 && depthListeners.size() == 0;

			if (removeStateListener) {
				Collection<Tradable> collection = new TradableCollector<Tradable>().collect(this);
				for (Tradable tk : collection) {
					tk.removeStateListener(priceListener);
					tk.removeQuoteListener(recalcListener);
				}
			}
		}

	}

	/**
	 * Depth listeners get every event; state listeners get it only for the low two change bits,
	 * and a listener present in both lists is called once.
	 */
	private void notifyDepthListeners(PriceEvent event) {
		List<PriceChangeListener> maintainListeners = null;
		List<PriceChangeListener> maintainDepthListeners = null;
		synchronized (listeners) {
			maintainListeners = new ArrayList<PriceChangeListener>(listeners);
			maintainDepthListeners = new ArrayList<PriceChangeListener>(depthListeners);
		}
		for (PriceChangeListener lfe : maintainDepthListeners) {
			lfe.priceChange(event);
		}

		// state listeners only hear about changes in the first two change bits
		if ((event.getChanges() & 1L) != 0L || (event.getChanges() & 2L) != 0L) {
			for (PriceChangeListener lfe : maintainListeners) {
				if (!maintainDepthListeners.contains(lfe))
					lfe.priceChange(event);
			}
		}
	}

	/**
	 * Set BEPOrderSpec associated with strategy. Once a valid order is
	 * specified, BEPSpec can no longer be changed by client.
	 * 
	 * @param spec
	 *            Order specification
	 */
	@Override
	public void setSpec(Order spec) {
		// Only a BEPOrder sets the latch; any other order leaves it as it was.
		if (!orderSent) {
			if (spec instanceof BEPOrder)
				orderSent = true;
		}
	}

	/**
	 * Set Colour.
	 * 
	 * @param color
	 *            BEP Strategy colour
	 */
	@Override
	public void setColor(Color color) {
		// The old colour is captured before overwriting, so the property event carries both the
		// old and new values.
		final Color old = spec.getColor();
		spec.setColor(color);
		firePropertyChange("color_changed", old, color);
	}

	@Override
	public void removeSubscription(int newDepth) {
		// The comparison uses the depth read back after setting it; no event fires when it is
		// unchanged.
		int oldDepth = spec.getDepth();
		spec.setDepth(newDepth);
		if (oldDepth != spec.getDepth()) {
			firePropertyChange("depth_changed", oldDepth, spec.getDepth());
			// Only a larger depth triggers a DOM recalculation; a smaller one just narrows the
			// levels getBookEntry serves.
			if (spec.getDepth() > oldDepth)
				domCalculator.recalculate(false);
		}
	}

	@Override
	public boolean hasOrders() {
		return orderSent;
	}

	public boolean hasListeners() {
		boolean listenerSize = true;
		synchronized (listeners) {
			// The initial true is always overwritten under the lock before being returned.
			listenerSize = listeners.size() > 0 || depthListeners.size() > 0;
		}
		return listenerSize;
	}

	/**
	 * Get the current best price for the specified <code>level</code>.
	 * 
	 * @param level
	 *            The level to obtain the price from (bid, offer, last traded)
	 * @return The best price if it exists, or <code>null</code>
	 */
	@Override
	public Price getLevel(int level) {
		return getBookEntry(level, false);
	}

	@Override
	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type type) {
		return null;
	}

	@Override
	public Price getBookEntry(int level, boolean weighted) {
		// The plain and DOM bid or offer levels share one path: depth level zero if present,
		// otherwise the best-price side.
		switch (level) {
		case Tradable.BID_PRICE:
		case Tradable.DOM_BID_PRICE: {
			DOMPrice depthLevels[] = domCalculator.getBestDOMPrices();
			if (depthLevels.length > 0 && depthLevels[0] != null && depthLevels[0].bid != null) {
				return depthLevels[0].bid.price;
			}
			return priceCalculator.getBestPrices().bid.price;
		}

		case Tradable.OFFER_PRICE:
		case Tradable.DOM_OFFER_PRICE: {
			DOMPrice depthLevels[] = domCalculator.getBestDOMPrices();
			if (depthLevels.length > 0 && depthLevels[0] != null && depthLevels[0].offer != null) {
				return depthLevels[0].offer.price;
			}
			return priceCalculator.getBestPrices().offer.price;
		}

		case Tradable.LAST_PRICE:
			return priceCalculator.getBestPrices().last.price;

		case Tradable.HIGH_PRICE:
			return priceCalculator.getBestPrices().high.price;

		case Tradable.LOW_PRICE:
			return priceCalculator.getBestPrices().low.price;

		default: {
			// Only levels within the requested depth are served
			int size = Math.min(spec.getDepth(), Tradable.DOM_PRICE_COUNT);
			// Bid depth levels
			if (level >= Tradable.DOM_BID_PRICE && level < (Tradable.DOM_BID_PRICE + size)) {
				// The offset also indexes the DOM array, so a depth larger than the calculated
				// array returns null rather than failing.
				int legDomLevel = level - Tradable.DOM_BID_PRICE;
				DOMPrice depthLevels[] = domCalculator.getBestDOMPrices();
				if (legDomLevel < depthLevels.length && depthLevels[legDomLevel] != null
						&& depthLevels[legDomLevel].bid != null) {
					return depthLevels[legDomLevel].bid.price;
				}
				return null;
			}
			// Ask depth levels
			if (level >= Tradable.DOM_OFFER_PRICE && level < (Tradable.DOM_OFFER_PRICE + size)) {
				int legDomLevel = level - Tradable.DOM_OFFER_PRICE;
				DOMPrice depthLevels[] = domCalculator.getBestDOMPrices();
				if (legDomLevel < depthLevels.length && depthLevels[legDomLevel] != null
						&& depthLevels[legDomLevel].offer != null) {
					return depthLevels[legDomLevel].offer.price;
				}
				return null;
			}
			// Any level outside the listed cases and depth ranges yields null.
			return null;
		}
		}
	}

	@Override
	public Price getBookEntryByType(DigestFactory factory, int level) {
		return getLevel(level);
	}

	@Override
	public String getStrikes() {
		return "";
	}

	/**
	 * One position per key, created on first request and kept for the life of the strategy.
	 */
	private Map<AbstractTradable2, BEPStrategyPosition> positions = new HashMap<AbstractTradable2, BEPStrategyPosition>();

	@Override
	public Position getBookView(AbstractTradable2 key) {
		// A null key returns null and creates nothing.
		if (key == null)
			return null;
		BEPStrategyPosition position = positions.get(key);
		if (position == null) {
			position = new BEPStrategyPosition(BEPStrategy.this, key, session);
			positions.put(key, position);
		}
		return position;
	}

	@Override
	public Position getTraderPosition(com.peltalor.api.TraderAccount account) {
		// The account must be an AbstractTradable2, otherwise the cast throws ClassCastException.
		return getBookView((AbstractTradable2) account);
	}

	@Override
	public void addBookSubscriber(AbstractTradable2 key, PositionEventListener subscriber) {
		if (key == null)
			return;
		// Going through getBookView creates the position if absent, so subscribing always leaves a
		// position behind.
		BEPStrategyPosition position = (BEPStrategyPosition) getBookView(key);
		if (position != null)
			position.addPositionListener(subscriber);
	}

	@Override
	public void removeBookSubscriber(AbstractTradable2 key, PositionEventListener subscriber) {
		if (key == null)
			return;
		// Uses a plain lookup, so removing a subscriber never creates a position.
		BEPStrategyPosition position = positions.get(key);
		if (position != null)
			position.removePositionListener(subscriber);

	}

	@Override
	public double getTheoreticalValue() {
		return 0.0;
	}

	@Override
	protected int getExchangeIndex() {
		return 22;
	}

	@Override
	public PriceFormat getStatus() {
		return session.getDataSource().getPriceFormat(this);
	}

	@Override
	public int getRfqPriceCode(RFQ.Type rfqType, RFQ.Side rfqSide) {
		return 0;
	}

	@Override
	public List<NamedCode> getUnderlyings() {
		return null;
	}

	@Override
	public List<NamedCode> getDependents() {
		return null;
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public String getUnit() {
		return null;
	}

	@Override
	public int compareTo(Tradable o) {
		return compareToTradable(o);
	}

	public int compareToTradable(Tradable t) {
		// Orders strategies by exchange code, compared lexicographically as strings.
		return getExchangeCode().compareTo(t.getExchangeCode());
	}

	@Override
	public AbstractList getSubObjects() {
		return getLegTradables();
	}

	@Override
	public int getSubObjectCount() {
		return getLegStrategies().size();
	}

	public ArrayList<Tradable> getLegTradables() {
		// The array is sized from the leg count, and each element rebuilds the leg list to get its
		// tradable; the result is a new mutable ArrayList.
		final Tradable[] t = new Tradable[getSubObjectCount()];
		for (int i = 0, len = t.length; i < len; ++i)
			t[i] = getLegStrategies().get(i).getTradable();
		return new ArrayList<Tradable>(Arrays.asList(t));
	}

	/**
	 * @return the spec
	 */
	@Override
	public BEPSpec flush() {
		// Returns the live spec object, so changes made by the caller affect this strategy
		// directly.
		return spec;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	@Override
	public String getTickSizeText() {
		return null;
	}

	@Override
	public Date getSettlementDate() {
		return null;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public QuoteEntry getPrice5(Side side, int level) {
		return null;
	}

	@Override
	public void addDepthListener(StatusListener listener) {
	}

	@Override
	public void removeDepthListener(StatusListener listener) {
	}

}
