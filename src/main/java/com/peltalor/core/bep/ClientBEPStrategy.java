/*
 * Presents a user-defined multi-leg spread as a single tradable whose prices are built from the
 * leg instruments described by a BEPSpec. Two calculators share one callback that exposes the
 * spec, legs, price factory and full-depth flag. BestPriceCalculator produces last, bid, offer,
 * low and high from leg state changes, while DOMCalculator builds depth levels from leg quote
 * changes. Leg subscriptions are attached when the first state or quote listener arrives and
 * detached when both listener lists are empty again, and recalculated prices go back to those
 * listeners as PriceEvents. Trader positions are created per account on first request and cached.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.BEPStrategy;
import com.peltalor.api.BEPStrategyLeg;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Side;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.core.bep.price.BestPriceCalculator;
import com.peltalor.core.bep.price.DOMCalculator;
import com.peltalor.core.bep.price.DOMPrice;
import com.peltalor.core.bep.price.PriceCalculatorCallback;
import com.peltalor.core.common.CollectionAdapter;
import com.peltalor.core.common.base.SyntheticStrategyBase;
import com.peltalor.core.common.policies.BEPTickData;
import com.peltalor.core.common.ticks.TickData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

public class ClientBEPStrategy extends SyntheticStrategyBase implements BEPStrategy {

    /**
     * Definition of the strategy; name, color, depth, pricing rule and legs are read from it on
     * demand, and the color and depth setters write through to it.
     */
    private BEPSpec spec;
    /**
     * Read by the DOM calculator through the callback; only a change from false to true forces a
     * recalculation, see setUsesFullDepth.
     */
    private boolean usesFullDepth = false;
    /**
     * Latches to true on the first BEPOrder passed to addOrder; nothing in this class clears it.
     */
    private boolean hasOrders = false;
    @Override
    public boolean usesFullDepth() {
        return usesFullDepth;
    }

    /**
     * The transition is captured before the flag is overwritten, so the recalculation with the
     * true argument runs only on false-to-true; true-to-false or repeated calls just store the
     * value.
     */
    @Override
    public void setUsesFullDepth(final boolean fullDepth) {
        final boolean recalculate = !usesFullDepth && fullDepth;
        usesFullDepth = fullDepth;
        if (recalculate) {
            domCalculator.recalculate(true);
        }
    }

    /**
     * Powers of ten from 10^0 to 10^18, indexed by a decimal count to turn it into a tick size; 19
     * entries reach the largest power of ten a long can hold.
     */
    public static final long[] POW10 = {1,10,100,1000,10000,100000,1000000,10000000,100000000,1000000000,
            10000000000L,100000000000L,1000000000000L,10000000000000L,100000000000000L,
            1000000000000000L,10000000000000000L,100000000000000000L,1000000000000000000L};
    
    /**
     * One position per trader account, filled by getTraderPosition and never pruned here; HashMap
     * lookups rely on TraderAccount equality.
     */
    private Map<TraderAccount, ClientBEPTraderPosition> positions = new HashMap<TraderAccount, ClientBEPTraderPosition>();

    /**
     * Attached to each leg as a state listener. Recomputes best prices and notifies state
     * listeners only when the calculator reports a nonzero change mask, so no empty events are
     * sent; total volume falls back to 0 when there is no total price.
     */
    PriceListener childMonitor = new PriceListener() {

        @Override
        public void priceChange(final PriceEvent evt) {
            final int changes = bestPriceCalculator.recalculate();
            if (changes != 0) {
                final Price total = getPrice(Tradable.TOTAL_PRICE);
                final int totalVol = total == null ? 0 : total.getVolume();
                firePriceEvent(new PriceEvent(ClientBEPStrategy.this, getPrice(Tradable.LAST_PRICE), totalVol, changes));
            }
        }
    };

    /**
     * Attached to each leg as a quote listener; any leg quote change triggers a depth
     * recalculation with the false argument, unlike the true argument used when full depth is
     * switched on.
     */
    PriceListener childDOMMonitor = new PriceListener() {
        @Override
        public void priceChange(PriceEvent evt) {
            domCalculator.recalculate(false);
        }
    };

    /**
     * Shared view of this strategy handed to both calculators, so on every call they see the
     * current spec, a freshly built leg list and the current full-depth flag rather than values
     * captured at construction.
     */
    private PriceCalculatorCallback calculatorCallback = new PriceCalculatorCallback() {

        @Override
        public BEPSpec getSpec() {
            return spec;
        }

        @Override
        public BEPStrategy getStrategy() {
            return ClientBEPStrategy.this;
        }

        @Override
        public List<BEPStrategyLeg> getLegs() {
            return ClientBEPStrategy.this.getLegs();
        }

        @Override
        public Price createPrice(int volume, double price, boolean usesImplied, boolean isBid) {
            return ClientBEPStrategy.this.createPrice(volume, price, usesImplied, isBid);
        }

        @Override
        public boolean usesFullDepth() {
            return ClientBEPStrategy.this.usesFullDepth();
        }

        // Fires a depth event carrying the calculator's change mask; fireDOMPriceEvent decides
        // whether state listeners also receive it.
        @Override
        public void pricesUpdated(int priceChanges) {
            final Price total = getPrice(Tradable.TOTAL_PRICE);
            final int totalVol = total == null ? 0 : total.getVolume();
            fireDOMPriceEvent(new PriceEvent(ClientBEPStrategy.this, getPrice(Tradable.LAST_PRICE), totalVol, priceChanges));
        }
    };

    /**
     * Both calculators are created during field initialisation, which runs before the constructor
     * body sets spec, so the callback's getSpec returns null until construction finishes.
     */
    DOMCalculator domCalculator = new DOMCalculator(calculatorCallback);
    BestPriceCalculator bestPriceCalculator = new BestPriceCalculator(calculatorCallback);
    /**
     * Filled by getBestTickData on first use and kept; later changes to the spec's pricing rule or
     * legs are not reflected.
     */
    TickData bestTickData = null;
    /**
     * Listeners for best-price (state) events; this list's monitor also guards
     * domPriceListenerList, so both lists are read and changed under the same lock.
     */
    final List<PriceChangeListener> priceListenerList = new ArrayList<PriceChangeListener>();
    final List<PriceChangeListener> domPriceListenerList = new ArrayList<PriceChangeListener>();

    public ClientBEPStrategy(final BEPSpec spec, final Session session) {
        super(session, BEPUtils.getExchangeName());
        this.spec = spec;
    }

    /**
     * Asks the session's data source for a price object owned by this strategy, mapping the bid
     * flag to side code 0 for bid and 1 for offer, with nearest rounding.
     */
    private Price createPrice(int volume, double price, boolean inImplied, boolean isBid) {
        return session.getDataSource().getPrice(this, volume, price, inImplied, false, (isBid ? 0 : 1), RoundingMode.ROUND_NEAREST);
    }


    /**
     * Builds a new list of new leg wrappers from the spec on each call, so getLeg, getNumberOfLegs
     * and getSubObjects see the spec's current legs, at the cost of an allocation per call.
     */
    public List<BEPStrategyLeg> getLegs() {
        List<BEPStrategyLeg> legs = new ArrayList<BEPStrategyLeg>();
        for (BEPLegSpec s : spec.getLegsSpec()) {
            legs.add(new ClientBEPStrategyLeg(s));
        }
        return legs;
    }

    @Override
    public ListModel getFutures() {
        return Tradable.NO_FUTURE;
    }

    @Override
    public int getStrategyType() {
        return 1000;
    }

    @Override
    public StrategyLeg getLeg(int legNumber) {
        return getLegs().get(legNumber);
    }

    @Override
    public int getNumberOfLegs() {
        return getLegs().size();
    }

    @Override
    public String getAbbreviatedName() {
        return spec.getName();
    }

    @Override
    public boolean hasCategory(Strategy.StrategyCategory sc) {
        return false;
    }

    @Override
    public String getName() {
        return spec.getName();
    }

    @Override
    public int getSubtype() {
        return 0;
    }

    @Override
    public String getLotSize() {
        return "";
    }

    @Override
    public Date getExpiryDate() {
        return null;
    }

    /**
     * With the default tick-size rule, the tick comes from the leg whose price format has the most
     * decimals; ties keep the earliest such leg because the comparison is strict. Example: legs
     * with 2 and 4 decimals give bestDecimals 4 and a tick size of 1/POW10[4] = 0.0001, with ticks
     * per point taken from the 4-decimal leg. Any other rule is looked up in the shared
     * BEPTickData holder.
     */
    private TickData getBestTickData() {
        if (bestTickData == null) {
            if (spec.getPricing().equals(BEPSpec.TickSize.defaultSize)) {
                Tradable bestTickTradable = null;
                int bestDecimals = -1;

                for (BEPLegSpec leg : spec.getLegsSpec()) {
                    final int decimals = leg.getTradable().getPriceFormat().getDecimals();
                    if (bestDecimals < decimals) {
                        bestDecimals = decimals;
                        bestTickTradable = leg.getTradable();
                    }
                }
                double tickSize = 1.0 / POW10[bestDecimals];
                bestTickData = new TickData(tickSize, bestTickTradable.getTicksPerPoint());
            } else {
                bestTickData = BEPTickData.getTickDataHolder().getTickData(spec.getPricing());
            }
        }
        return bestTickData;
    }

    /**
     * Returns the ticks-per-point value of the cached tick data, so the result is fixed after the
     * first call.
     */
    @Override
    public int getPriceDecimals() {
        return getBestTickData().getTicksPerPoint();
    }

    /**
     * Returns the cached tick size, for example 0.0001 when the finest leg has 4 decimals.
     */
    @Override
    public double getCommodity() {
        return getBestTickData().getTickSize();
    }

    public boolean isFractional() {
        return false;
    }

    @Override
    public Market getCommodity2() {
        return Tradable.NO_COMMODITY;
    }

    @Override
    public boolean isActive() {
        return getCommodity2() != Tradable.NO_COMMODITY;

    }

    /**
     * ANY and PRICE_LISTENER both count state and quote listeners; every other subscriber type
     * reports false.
     */
    public boolean hasPriceSubscribers(PriceSubscriberType psType) {
        switch (psType) {
            case ANY:
            case PRICE_LISTENER:
                return hasPriceListeners();
        }
        return false;
    }

    /**
     * Registration, the leg attach decision and the snapshot all happen under the shared lock, so
     * two first listeners arriving together cannot both attach the leg monitors.
     */
    @Override
    public void addStateListener(final PriceChangeListener l) {
        synchronized (priceListenerList) {
            // Evaluated before adding, so leg monitors are attached only on the move from no
            // listeners of either kind to one; re-adding an existing listener adds no duplicate
            // but still receives the ALL_PRICES_CHANGED snapshot.
            final boolean addListeners = priceListenerList.size() == 0 && domPriceListenerList.size() == 0;
            if (!priceListenerList.contains(l)) {
                priceListenerList.add(l);
            }
            if (addListeners) {
                for (final Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this)) {
                    t.addStateListener(childMonitor);
                    t.addQuoteListener(childDOMMonitor);
                }
            }
            final Price total = getPrice(Tradable.TOTAL_PRICE);
            final int totalVol = total == null ? 0 : total.getVolume();
            l.priceChange(new PriceEvent(this, getPrice(Tradable.LAST_PRICE), totalVol, PriceEvent.ALL_PRICES_CHANGED));
        }
    }

    /**
     * Detaches leg monitors once neither list holds a listener; removing a listener while others
     * remain leaves the leg subscriptions in place.
     */
    @Override
    public void removeStateListener(final PriceChangeListener l) {
        synchronized (priceListenerList) {
            priceListenerList.remove(l);
            final boolean removeListeners = priceListenerList.size() == 0 && domPriceListenerList.size() == 0;

            if (removeListeners) {
                for (final Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this)) {
                    t.removeStateListener(childMonitor);
                    t.removeQuoteListener(childDOMMonitor);
                }
            }
        }
    }

    /**
     * Copies the list under the lock and notifies outside it, so listeners may add or remove
     * listeners during notification without a ConcurrentModificationException and without holding
     * the lock. Only state listeners receive these best-price events.
     */
    private void firePriceEvent(final PriceEvent e) {
        List<PriceChangeListener> listeners;
        synchronized (priceListenerList) {
            listeners = new ArrayList<PriceChangeListener>(priceListenerList);
        }
        for (final PriceChangeListener p : listeners) {
            p.priceChange(e);
        }

    }


    /**
     * Mirrors addStateListener for depth listeners, with the same lock and the same
     * attach-on-first-listener rule, because both listener kinds depend on the same leg monitors.
     */
    @Override
    public void addQuoteListener(final PriceChangeListener l) {
        synchronized (priceListenerList) {
            final boolean addListeners = priceListenerList.size() == 0 && domPriceListenerList.size() == 0;
            if (!domPriceListenerList.contains(l)) {
                domPriceListenerList.add(l);
            }
            if (addListeners) {
                for (final Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this)) {
                    t.addStateListener(childMonitor);
                    t.addQuoteListener(childDOMMonitor);
                }
            }
            final Price total = getPrice(Tradable.TOTAL_PRICE);
            final int totalVol = total == null ? 0 : total.getVolume();
            l.priceChange(new PriceEvent(this, getPrice(Tradable.LAST_PRICE), totalVol, PriceEvent.ALL_PRICES_CHANGED));
        }
    }

    /**
     * Leg monitors stay attached while any state listener remains.
     */
    @Override
    public void removeQuoteListener(PriceChangeListener l) {
        synchronized (priceListenerList) {
            domPriceListenerList.remove(l);
            final boolean removeListeners = priceListenerList.size() == 0 && domPriceListenerList.size() == 0;

            if (removeListeners) {
                for (final Tradable t : new CollectionAdapter<Tradable>().getStrategyLegTradableIterable(this)) {
                    t.removeStateListener(childMonitor);
                    t.removeQuoteListener(childDOMMonitor);
                }
            }
        }
    }

    /**
     * Depth listeners get every event. State listeners get it only when the change mask has the 1
     * or 2 bit set, and a listener registered in both lists is skipped in the second pass so it is
     * notified once.
     */
    private void fireDOMPriceEvent(final PriceEvent e) {
        List<PriceChangeListener> listeners = null, domListeners = null;

        synchronized (priceListenerList) {
            listeners = new ArrayList<PriceChangeListener>(priceListenerList);
            domListeners = new ArrayList<PriceChangeListener>(domPriceListenerList);         
        }
        for (final PriceChangeListener p : domListeners) {
            p.priceChange(e);
        }
        //if the event was not just depth change notify price listeners as well
        if ((e.getChanges() & 1L) != 0L || (e.getChanges() & 2L) != 0L) {
            for (final PriceChangeListener p : listeners) {
                if (!domListeners.contains(p)) {
                    p.priceChange(e);
                }
            }
        }
    }

    /**
     * Only records that a BEPOrder was seen; the order itself is not stored.
     */
    @Override
    public void addOrder(Order order) {
        if (!hasOrders && order instanceof BEPOrder) {
        	hasOrders = true;
        }
    }

    /**
     * Writes through to the spec and fires color_changed with the old and new colors.
     */
    @Override
    public void setColor(Color color) {
    	Color old = spec.getColor();
    	spec.setColor(color);
    	firePropertyChange("color_changed", old, color);
    }

    /**
     * The stored depth is re-read after setting, so a value the spec does not keep fires no event.
     * Only growth recalculates, because getPrice already caps depth reads at spec.getDepth(), so
     * shrinking just hides deeper levels. Example: 5 to 10 fires depth_changed and recalculates;
     * 10 to 5 fires the event only.
     */
    @Override
    public void setDepth(int depth)
    {
    	int old = spec.getDepth();
        spec.setDepth(depth);
        if (old != spec.getDepth()) {
        	firePropertyChange("depth_changed", old, spec.getDepth());
        	if (spec.getDepth() > old) {
        		domCalculator.recalculate(false);
        	}
        }
    }

    @Override
    public boolean hasOrders() {
	    return hasOrders;
    }

    public boolean hasPriceListeners() {
        synchronized (priceListenerList) {
            return priceListenerList.size() > 0 || domPriceListenerList.size() > 0;
        }
    }

    @Override
    public Price getLevel(int index) {
        return getPrice(index, false);
    }
    
	@Override
	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type efp) {
		return null;
	}

	public void setBlockTrade(BlockTradeVolume blockTradeVolume,
			BlockTradeVolume.Type efp) {

	}

    /**
     * Top-of-book bid and offer prefer level 0 of the depth book and fall back to the best-price
     * calculator when that level or side is missing; last, low and high come only from the
     * best-price calculator.
     */
    @Override
    public Price getPrice(int index, boolean implied) {
        switch (index) {
            case Tradable.LAST_PRICE:
                return bestPriceCalculator.getBestPrices().last.price;
            case Tradable.BID_PRICE:
            case Tradable.DOM_BID_PRICE:
                {
                    final DOMPrice[] bidPrices = domCalculator.getBestDOMPrices();
                    if (bidPrices.length > 0 && bidPrices[0] != null && bidPrices[0].bid != null) {
                        return bidPrices[0].bid.price;
                    } else {
                        return bestPriceCalculator.getBestPrices().bid.price;
                    }
                }
            case Tradable.OFFER_PRICE:
            case Tradable.DOM_OFFER_PRICE:
                {
                    final DOMPrice[] offerPrices = domCalculator.getBestDOMPrices();
                    if (offerPrices.length > 0 && offerPrices[0] != null && offerPrices[0].offer != null) {
                        return offerPrices[0].offer.price;
                    } else {
                        return bestPriceCalculator.getBestPrices().offer.price;
                    }
                }
            case Tradable.LOW_PRICE:
                return bestPriceCalculator.getBestPrices().low.price;
            case Tradable.HIGH_PRICE:
                return bestPriceCalculator.getBestPrices().high.price;
            default:
                {
                    // Deeper levels are readable only below min(spec depth, DOM_PRICE_COUNT).
                    // Example: with depth 3, DOM_OFFER_PRICE + 2 maps to offset 2 and returns that
                    // level's offer if present, while DOM_OFFER_PRICE + 3 returns null. Indexes
                    // outside both ranges also return null.
                    final int maxCount = Math.min(spec.getDepth(), Tradable.DOM_PRICE_COUNT);
                    // depth levels: bids start at index 30, offers at index 50
                    if (index >= Tradable.DOM_BID_PRICE && index < Tradable.DOM_BID_PRICE + maxCount) {
                        index -= Tradable.DOM_BID_PRICE;
                        final DOMPrice[] prices = domCalculator.getBestDOMPrices();
                        if (index < prices.length && prices[index] != null && prices[index].bid != null) {
                            return prices[index].bid.price;
                        } else {
                            return null;
                        }
                    } else if (index >= Tradable.DOM_OFFER_PRICE && index < Tradable.DOM_OFFER_PRICE + maxCount) {
                        index -= Tradable.DOM_OFFER_PRICE;
                        final DOMPrice[] prices = domCalculator.getBestDOMPrices();
                        if (index < prices.length && prices[index] != null && prices[index].offer != null) {
                            return prices[index].offer.price;
                        } else {
                            return null;
                        }
                    }
                    return null;
                }
        }
    }

    @Override
    public Price getBookEntryByType(DigestFactory signature, int index) {
        return getPrice(index);
    }

    @Override
    public String getStrikes() {
        return "";
    }

    /**
     * Creates and caches the position for an account on first request; a null account yields null
     * and adds no entry.
     */
    @Override
    public com.peltalor.api.Position getTraderPosition(final TraderAccount traderAccount) {
        if (traderAccount == null) {
            return null;
        }

        ClientBEPTraderPosition position = positions.get(traderAccount);
        if (position == null) {
            position =  new ClientBEPTraderPosition(this, traderAccount, session);
            positions.put(traderAccount, position);
        }
        return position;
    }

    @Override
    public com.peltalor.api.Position getBookView(final AbstractTradable2 traderAccount) {
        return getTraderPosition(traderAccount);
    }

    /**
     * May create the position as a side effect so the listener has an object to attach to; null
     * accounts are ignored.
     */
    @Override
    public void addBookSubscriber(final AbstractTradable2 traderAccount, final PositionEventListener l) {
        if (traderAccount == null) {
            return;
        }

        final ClientBEPTraderPosition pos = (ClientBEPTraderPosition)getTraderPosition(traderAccount);
        if (pos != null) {
            pos.addPositionListener(l);
        }
    }

    /**
     * Looks up without creating, so removing a listener for an account never seen leaves the map
     * unchanged.
     */
    @Override
    public void removeBookSubscriber(final AbstractTradable2 traderAccount, final PositionEventListener l) {
        if (traderAccount == null) {
            return;
        }

        final ClientBEPTraderPosition pos = positions.get(traderAccount);
        if (pos != null) {
            pos.removePositionListener(l);
        }
    }

    @Override
    public double getTheoreticalValue() {
        return 0;
    }

    @Override
    protected int subclass_getFeature() {
        return 22;
    }

    @Override
    public PriceFormat getPriceFormat()
    {
        return session.getDataSource().getPriceFormat(this);
    }

    public void setLastRFQVolume(RFQ.Type type, RFQ.Side side, int volume, Date changeTime) {
    }

    @Override
    public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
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

	/**
	 * Compares by code only, so two tradables with equal codes compare as equal.
	 */
	@Override
	public int compareTo(final Tradable t) {
		return getCode().compareTo(t.getCode());
	}

	@Override
	public int getSubObjectCount() {
		return getLegs().size();
	}

	/**
	 * Calls getLegs once per index, each call building a fresh list; the result holds each leg's
	 * tradable in spec order.
	 */
	@Override
	public ArrayList<Tradable> getSubObjects() {
		Tradable[] tradables = new Tradable[getSubObjectCount()];
		for (int i = 0, count = tradables.length; i < count; i++) {
			tradables[i] = getLegs().get(i).getTradable();
		}
		return new ArrayList<Tradable>(Arrays.asList(tradables));
	}

    @Override
    public BEPSpec getSpec() {
        return spec;
    }

    @Override
    public void addDepthListener(final StatusListener l) {
    }

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	public boolean hasTotalVolumeChanged() {
		return true;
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
	public boolean shouldShowAveragePrice() {
		return true;
	}

	@Override
	public QuoteEntry getPrice5(Side buySell, int depth) {
		return null;
	}

    public void addPriceMessageListener(final PriceMessageListener l) {
    }

    public void removePriceMessageListener(final PriceMessageListener l) {
    }

    @Override
    public void removeDepthListener(final StatusListener l) {
    }
}
