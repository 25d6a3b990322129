/*
 * Builds a composite instrument from a PrismSpecification whose legs are other tradables, and
 * publishes its own bid, offer and last-traded prices derived from them. createStrategy must run
 * first, with session already set: it places each leg by its leg number into allLegs,
 * tradablesForLegs and tradableToLegNumber, and hands signed volume and price ratios to a
 * PrismPriceCalculator. Once the first price listener registers, the strategy subscribes to quotes
 * on every leg. Each leg price event then queues that leg's PrismPriceFetcher, which copies the
 * leg's last trade and depth into the calculator. createLogMessage turns the calculator's
 * PrismPriceHolder output into the Price objects that getPrice serves, and firePriceUpdate relays
 * a change to listeners on the Swing event thread.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AtBest;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Side;
import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Market;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Contract;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Position;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.RFQ;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.common.PriceSignature;
import com.peltalor.api.prism.PrismPriceHolder.PriceItem;
import com.peltalor.util.PropertyChangeSupportEx;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public abstract class AbstractPrismStrategy
extends PropertyChangeSupportEx
implements PrismStrategy, PrismPriceCalculatorOwner, PriceListener {

	/**
	 * Consolidated bid levels, best first at index 0, sized to depthLevel by createStrategy. After
	 * equal prices are merged, the trailing slots are null. getPrice serves slot 0 as index 0 and
	 * slot n as index 30 plus n.
	 */
	protected Price[] bidDepth;
	/**
	 * Consolidated offer levels laid out like bidDepth; getPrice serves slot 0 as index 1 and slot
	 * n as index 50 plus n.
	 */
	protected Price[] offerDepth;
	/**
	 * Last traded price of the strategy, served as index 5; set to null when the calculator output
	 * has no last trade.
	 */
	protected Price lastTraded;
	protected ListModel lastPrices;
	/**
	 * Supplies the data source used to look up leg tradables, exchanges and Price objects;
	 * createStrategy dereferences it, so it must be set before that call.
	 */
	protected Session session;
	protected PrismPriceCalculator calculator;

	/**
	 * Default full display name cached by getFullDisplayName; setShortDisplayName clears it so
	 * that it is rebuilt.
	 */
	protected String fullDisplayName;
    /**
     * Earliest leg expiry and earliest leg last trade date, each cached once a leg supplies one.
     */
    protected java.util.Date expiry;
    protected java.util.Date lastTradeDate;
    /**
     * Cached result of getCode; once built it is never rebuilt.
     */
    protected String code;
    protected String name;

    /**
     * Every leg, principal and shadow, stored at the index of its leg number.
     */
    protected ArrayList<PrismStrategyLeg> allLegs = new ArrayList<PrismStrategyLeg>();
	protected PricingValue pricingValue;
	protected int hotZoneSize;
	protected Color colour;
	/**
	 * Number of price levels per side fetched from each leg and given to the calculator;
	 * createStrategy raises it to at least 1.
	 */
	protected int depthLevel;
	/**
	 * Both stay null unless set from a non-default pricing value or derived from the legs on first
	 * request.
	 */
	protected Double tickSize;
	protected Integer ticksPerPoint;

	protected boolean settlementUsed = false;
	protected ArrayList<PrismStrategyLeg> principalLegs = new ArrayList<PrismStrategyLeg>();
	protected ArrayList<PrismStrategyLeg> shadowLegs = new ArrayList<PrismStrategyLeg>();

	protected boolean shadowOnFill;
	protected boolean illiquidManagement;
	/**
	 * Tradable of each leg at the index of its leg number, parallel to allLegs. addPriceListener
	 * and removePriceListener subscribe and unsubscribe the entries in this list.
	 */
	protected ArrayList<Tradable> tradablesForLegs = new ArrayList<Tradable>();
	/**
	 * Reverse lookup used to route incoming leg price events; priceChange drops events from
	 * tradables that are not in it.
	 */
	protected HashMap<Tradable,Integer> tradableToLegNumber = new HashMap<Tradable,Integer>();
	/**
	 * Holds user-set short and full display names keyed by getCode.
	 */
	protected NameTranslator nameTranslator = new NameTranslator();
	/**
	 * Created by addPriceListener on first use; while it is null, no listener has ever been added
	 * and firePriceUpdate does nothing.
	 */
	protected EventListenerList listeners;
	/**
	 * One fetcher per leg tradable, created on that leg's first price event and reused afterwards.
	 */
	private HashMap<Tradable,PrismPriceFetcher> priceFetchers = new HashMap<Tradable,PrismPriceFetcher>();

	protected static final Logger logger = Logger.getLogger(AbstractPrismStrategy.class);

    protected boolean enabled = false;

    /**
     * Optional group; when it is non-null, getCode places it between the exchange name and the
     * strategy name.
     */
    protected String group = null;

	/**
	 * Must be called once, after session is set and before any prices are requested. The spec's
	 * leg numbers must be distinct and run from 0 up to one less than the total leg count;
	 * otherwise the set calls throw or leave null slots. The unchecked casts require the spec to
	 * return ArrayList instances for both leg lists. The calculator receives depthLevel, 20 and
	 * both ratio arrays.
	 */
	@SuppressWarnings("unchecked")
	public void createStrategy(PrismSpecification spec) {

		//set basic properties
		this.name = spec.getName();
		this.colour = spec.getColour();
		this.depthLevel = spec.getDepthLevel();
		this.shadowOnFill = spec.getShadowOnFill();
		this.illiquidManagement = spec.getIlliquidManagement();
		this.group = spec.getGroup();

		// A depth below one is raised to one, so the depth arrays always have at least one slot.
		if (this.depthLevel < 1) {
			this.depthLevel = 1;
		}

		this.bidDepth = new Price[depthLevel];
		this.offerDepth = new Price[depthLevel];

		// A non-default pricing value fixes tick size and ticks per point here. Otherwise both
		// stay null and getTickSize and getTicksPerPoint derive them lazily from the legs, which
		// are wired below.
		pricingValue = spec.getPricingValue();
		this.initialisePricing();

		//set up hot zone properties
		this.hotZoneSize = spec.getHotZoneSize();

		//set up the legs and ratios
		this.settlementUsed = spec.isSettlementUsed();
		principalLegs = (ArrayList<PrismStrategyLeg>) spec.getPrincipalLegs();
		shadowLegs = (ArrayList<PrismStrategyLeg>) spec.getShadowLegs();
		// Both arrays are indexed by leg number, and a sell leg stores its ratios negated. For
		// example, buying 2 on leg 0 and selling 1 on leg 1 gives volume ratios {2, -1}.
		int[] ratios = new int[principalLegs.size() + shadowLegs.size()];
		double[] priceRatios = new double[principalLegs.size() + shadowLegs.size()];

		// Pre-fills both lists so that the set calls below can use any leg number; ArrayList.set
		// throws for an index that has not been added yet.
		for (int i=0; i<principalLegs.size() + shadowLegs.size(); i++) {
			allLegs.add(null);
			tradablesForLegs.add(null);
		}

        PrismStrategyLeg leg;
        Tradable tradable;
        int legNumber;

		for (Iterator<PrismStrategyLeg> it = principalLegs.iterator();
                     it.hasNext(); ) {

			leg = it.next();
            legNumber = leg.getLegNumber();
			tradable = session.getDataSource().getTradable(
                leg.getTradableCode());
			allLegs.set(legNumber, leg);
			tradablesForLegs.set(legNumber, tradable);

			if (leg.getBuySell() == Side.BUY) {
				ratios[legNumber] = leg.getVolumeRatio();
				priceRatios[legNumber] = leg.getPriceRatio();
			}
			else {
				ratios[legNumber] = - leg.getVolumeRatio();
				priceRatios[legNumber] = - leg.getPriceRatio();
			}

			// Registers the reverse mapping that priceChange and PrismPriceFetcher rely on. If two
			// legs share a tradable, the later one wins, so a shadow leg overrides a principal
			// leg.
			tradableToLegNumber.put(tradable, legNumber);
			leg.setTradable(tradable);
		}

		// Shadow legs are wired exactly like principal legs and share the same leg-number space
		// and ratio arrays.
		for (Iterator<PrismStrategyLeg> it = shadowLegs.iterator();
                     it.hasNext(); ) {

			leg = it.next();
            legNumber = leg.getLegNumber();
			tradable = session.getDataSource().getTradable(
                leg.getTradableCode());
			allLegs.set(legNumber, leg);
			tradablesForLegs.set(legNumber, tradable);

			if (leg.getBuySell() == Side.BUY) {
				ratios[legNumber] = leg.getVolumeRatio();
				priceRatios[legNumber] = leg.getPriceRatio();
			}
			else {
				ratios[legNumber] = - leg.getVolumeRatio();
				priceRatios[legNumber] = - leg.getPriceRatio();
			}

			tradableToLegNumber.put(tradable, legNumber);
			leg.setTradable(tradable);
		}


		//create the price calculator
		calculator = new PrismPriceCalculator(this.depthLevel, 20, ratios, priceRatios, this);
	}

	/**
	 * Initialize the tick size and ticks per point from the pricing definition.
	 */
	protected void initialisePricing() {

		// Null and PRICINGVALUE_DEFAULT both leave the fields untouched, so tick values then come
		// from the legs.
		if ((pricingValue != null) && (pricingValue != PricingValue.PRICINGVALUE_DEFAULT)) {
	        this.tickSize = pricingValue.getTickSize();
	        this.ticksPerPoint = pricingValue.getTicksPerPoint();
		}
	}

	/**
	 * Returns the cached fetcher for t, creating and storing one on first use. The fetcher's
	 * constructor looks up t's leg number, so t must already be in tradableToLegNumber.
	 */
	private PrismPriceFetcher getPriceFetcher(Tradable t) {
		PrismPriceFetcher result = priceFetchers.get(t);
		if (result == null) {
			result = new PrismPriceFetcher(t);
			priceFetchers.put(t, result);
		}
		return result;
	}

	/**
	 * The event's own prices are not read. The method only queues the leg's fetcher on the
	 * calculator, and the fetcher later pulls the leg's current prices itself. Events from
	 * tradables that are not legs are logged as errors and dropped.
	 */
	@Override
	public void priceChange(PriceEvent evt) {
		Tradable t = evt.getTradable();
		Integer legNumber = tradableToLegNumber.get(t);
		if (legNumber != null) {
			PrismPriceFetcher f = getPriceFetcher(t);
			calculator.queueTask(f);
		}
		else {
			logger.error("invalid price update");
		}
	}

	/**
	 * Besides building text, this overwrites lastTraded, bidDepth and offerDepth from the
	 * calculator output in myPrices, converting each value into a Price through the data source.
	 * The text is built only when isDebugEnabled is true; otherwise null is returned, so callers
	 * must check for null before logging it.
	 */
	protected StringBuilder createLogMessage(PrismPriceHolder[] legPrices,
                                             PrismPriceHolder myPrices,
                                             boolean isDebugEnabled) {

		PriceItem lastTradedPrice = myPrices.getLastTraded();
		PriceItem[] bidDepthHolder = myPrices.getBidDepth();
		PriceItem[] offerDepthHolder = myPrices.getOfferDepth();
		ExchangeList refMgr = session.getDataSource();
		StringBuilder stringBuilder = null;
		if (isDebugEnabled) {
			stringBuilder = new StringBuilder("\n----------------------CALCULATIONS----------------------\n");
			stringBuilder.append("new Price for ");
			stringBuilder.append(this.getShortDisplayName());
			stringBuilder.append("\n");
		}

		// The last trade is converted with price index 5, the same index getPrice answers it
		// under.
		if (lastTradedPrice != null) {
			lastTraded = refMgr.getPrice(
                this, lastTradedPrice.volume, lastTradedPrice.price, false, false,
                5, RoundingMode.ROUND_NEAREST);
			if (stringBuilder != null) {
				stringBuilder.append("\tlast traded:\t");
				stringBuilder.append(lastTraded.getStringValue());
				stringBuilder.append("(");
				stringBuilder.append(lastTraded.getVolume());
				stringBuilder.append(")\n");
			}
		}
		else {
			lastTraded = null;
			if (stringBuilder != null) {
				stringBuilder.append("no last traded\n");
			}
		}

		// The bid array is reallocated when the calculator reports a different number of levels
		// than the array currently holds.
		if (bidDepth.length != bidDepthHolder.length) {
			bidDepth = new Price[bidDepthHolder.length];
		}

		if (offerDepth.length != offerDepthHolder.length) {
			offerDepth = new Price[bidDepthHolder.length];
		}

		// Each offset counts the levels merged so far, and level i is written to slot i minus the
		// offset, which keeps the output packed toward index 0. Example: for bids 10(2), 10(3),
		// 9(4), i=0 stores 10(2) in slot 0. At i=1 the equal price merges into slot 0 as 10(5),
		// the offset becomes 1 and slot 1 is cleared. At i=2 the price 9 differs from slot 0, so
		// it lands in slot 1 as 9(4) and slot 2 is cleared.
		int bidOffset = 0;
		int offerOffset = 0;
		for (int i = 0; i < bidDepthHolder.length; i++) {
			PriceItem bidPriceHolder = bidDepthHolder[i];
			PriceItem offerPriceHolder = offerDepthHolder[i];
			Price previousPrice;
			Price newPrice;
			if (bidPriceHolder != null) {
				if (i > 0) {
					//consolidate identical bids
					previousPrice = bidDepth[i - bidOffset - 1];
					newPrice = refMgr.getPrice(
                        this, bidPriceHolder.volume, bidPriceHolder.price, false,
                        false, 30  + i,
						RoundingMode.ROUND_NEAREST);
					// Prices are compared after conversion with ROUND_NEAREST, so two raw values
					// that round to the same tick are treated as equal and merged.
					if (newPrice.getPrice() == previousPrice.getPrice()) {
						//the bid is the same as the previous bid
						//combine the volumes
						bidOffset++;
						// The merged entry carries the previous volume plus the new volume, and
						// its Price index is 30 plus its packed slot.
						bidDepth[i - bidOffset] = refMgr.getPrice(
                            this, previousPrice.getVolume() + newPrice.getVolume(),
                            bidPriceHolder.price, false, false,
                            30 + i - bidOffset,
                            RoundingMode.ROUND_NEAREST);
					}
					else {
						//the two bids are different, so just use the new one
                        bidDepth[i - bidOffset] = refMgr.getPrice(
                            this, bidPriceHolder.volume, bidPriceHolder.price,
                            false, false, 30 + i - bidOffset,
                            RoundingMode.ROUND_NEAREST);
					}
					if (stringBuilder != null) {
						stringBuilder.append("\tbid");
						stringBuilder.append(i - bidOffset);
						stringBuilder.append(":\t");
						stringBuilder.append(bidDepth[i - bidOffset].getStringValue());
						stringBuilder.append("(");
						stringBuilder.append(bidDepth[i - bidOffset].getVolume());
						stringBuilder.append(")\t");
					}
				}
				else {
                    bidDepth[i] = refMgr.getPrice(this, bidPriceHolder.volume,
                                                     bidPriceHolder.price,
                                                     false, false, 30 + i,
                        RoundingMode.ROUND_NEAREST);
					if (stringBuilder != null) {
						stringBuilder.append("\tbid");
						stringBuilder.append(i - bidOffset);
						stringBuilder.append(":\t");
						stringBuilder.append(bidDepth[i - bidOffset].getStringValue());
						stringBuilder.append("(");
						stringBuilder.append(bidDepth[i - bidOffset].getVolume());
						stringBuilder.append(")\t");
					}
				}
				// When levels have been merged, level i was written to a lower slot, so slot i is
				// cleared. Without this, it would keep a stale level from the previous update.
				if (bidOffset != 0) {
					bidDepth[i] = null;
				}
			}
			else {
				// A level the calculator leaves empty clears slot i.
				bidDepth[i] = null;
				if (stringBuilder != null) {
					stringBuilder.append("\n");
				}
			}
			// Offers are packed with their own offset and index base 50, in the same way as bids.
			if (offerPriceHolder != null) {
				if (i > 0) {
					//consolidate identical offers
					previousPrice = offerDepth[i - offerOffset - 1];
					newPrice = refMgr.getPrice(this, offerPriceHolder.volume, offerPriceHolder.price,
						false, false, 50  + i,
						RoundingMode.ROUND_NEAREST);
					if (newPrice.getPrice() == previousPrice.getPrice()) {
						//the offer is the same as the previous offer
						//combine the volumes
						offerOffset++;
                        offerDepth[i - offerOffset] = refMgr.getPrice(
                            this, previousPrice.getVolume() + newPrice.getVolume(),
                            offerPriceHolder.price,
                            false, false, 50 + i - offerOffset,
                            RoundingMode.ROUND_NEAREST);
					}
					else {
						//the two offers are different, so just use the new one
                        offerDepth[i - offerOffset] = refMgr.getPrice(
                            this, offerPriceHolder.volume,
                            offerPriceHolder.price,
                            false, false, 50 + i - offerOffset,
                            RoundingMode.ROUND_NEAREST);
					}
					if (offerOffset != 0) {
						offerDepth[i] = null;
					}
					if (stringBuilder != null) {
						stringBuilder.append("\toffer");
						stringBuilder.append(i - offerOffset);
						stringBuilder.append(":\t");
						stringBuilder.append(offerDepth[i - offerOffset].getStringValue());
						stringBuilder.append("(");
						stringBuilder.append(offerDepth[i - offerOffset].getVolume());
						stringBuilder.append(")\t\n");
					}
				}
				else {
                    offerDepth[i] = refMgr.getPrice(this, offerPriceHolder.volume,
                                                       offerPriceHolder.price,
                                                       false, false, 50 + i,
                        RoundingMode.ROUND_NEAREST);
					if (stringBuilder != null) {
						stringBuilder.append("\toffer");
						stringBuilder.append(i);
						stringBuilder.append(":\t");
						stringBuilder.append(offerDepth[i].getStringValue());
						stringBuilder.append("(");
						stringBuilder.append(offerDepth[i].getVolume());
						stringBuilder.append(")\t\n");
					}
				}
			}
			else {
				if (stringBuilder != null) {
					stringBuilder.append("\n");
				}
				offerDepth[i] = null;
			}
		}
		return stringBuilder;
	}

	/**
	 * Does nothing until a listener list exists. The listener array and the current last and total
	 * prices are read inside the Runnable, so listeners see the values as they are when the event
	 * thread runs it, not when this method was called. The event carries the last price, the total
	 * price's volume or null when there is no total price, and the code 65535, which
	 * addPriceListener also uses.
	 */
	public void firePriceUpdate() {
		if (listeners != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
				PriceChangeListener[] list = listeners.getListeners(PriceChangeListener.class);
				Price ltp = getPrice(Tradable.LAST_PRICE);
                Price total = getPrice(Tradable.TOTAL_PRICE);
                PriceEvent event =  new PriceEvent(AbstractPrismStrategy.this, ltp, total == null ? null : total.getVolume(), 65535);
                for (PriceChangeListener pl : list) {
                	pl.priceChange(event);
                }
				}
			});
		}
	}

	/**
	 * Returns the strategy name, which getShortDisplayName also uses as its fallback.
	 */
	@Override
    public String getDate() {
		return getName();
	}

	@Override
	public Tradable.Type getType() {
		return Tradable.Type.STRATEGY;
	}

	@Override
	public int getSubtype() {
		return 0;
	}

	public String getTypeDescription() {
		return "Prism";
	}


	/**
	 * If no leg supplies an expiry, the field stays null and the legs are scanned again on every
	 * call. Every entry in allLegs must be non-null here.
	 */
	@Override
	public java.util.Date getExpiryDate() {
		// The expiry is cached as the earliest expiry among all leg tradables and is computed only
		// once. Legs with no tradable or no expiry are skipped.
		if (expiry == null) {
            for (PrismStrategyLeg leg : this.allLegs) {
                Tradable tradable = session.getDataSource().getTradable(
                    leg.getTradableCode());
                if (tradable != null && tradable.getExpiryDate() != null && (expiry == null || expiry.compareTo(tradable.getExpiryDate()) > 0)) {
                    expiry = tradable.getExpiryDate();
                }
            }
        }
        return expiry;
	}

	@Override
	public java.util.Date getLastTradeDate() {
		// The last trade date is cached as the earliest among the legs. Legs with no tradable or
		// no last trade date are skipped.
		if (lastTradeDate == null) {
            for (PrismStrategyLeg leg : this.allLegs) {
                Tradable tradable = session.getDataSource().getTradable(
                    leg.getTradableCode());
                if (tradable != null && tradable.getLastTradeDate() != null && (lastTradeDate == null || lastTradeDate.compareTo(tradable.getLastTradeDate()) > 0)) {
                    lastTradeDate = tradable.getLastTradeDate();
                }
            }
        }
        return lastTradeDate;
	}


	/**
	 * Always asks the data source for the exchange with the fixed id 4; getCode uses that
	 * exchange's name when a group is set.
	 */
	@Override
	public Exchange getExchange() {
		return session.getDataSource().getExchangeById(4);
	}

	public Market getCommodity2() {
		return null;
	}

	/**
	 * The tick size, under the name the Tradable interface gives it.
	 */
	public double getCommodity() {
		return getTickSize();
	}

	public boolean hasCommodity() {
		return false;
	}

	/**
	 * ANY and PRICE_LISTENER share one answer: true only while at least one price listener is
	 * registered. Every other subscriber type reports false.
	 */
	public boolean hasPriceSubscribers(Tradable.PriceSubscriberType type) {
		switch (type) {
			case ANY:
			case PRICE_LISTENER:
				return (listeners != null) && (listeners.getListenerCount() > 0);
			default:
				return false;
		}
	}

	public boolean hasTotalVolumeChanged() {
		return true;
	}

	/**
	 * Only the first registration, when the count is zero, subscribes this strategy to quotes on
	 * every leg tradable and starts the calculator. The new listener then receives an immediate
	 * event with the current last price and the total volume, or 0 when there is no total price.
	 * This event is delivered on the calling thread, not the Swing thread.
	 */
	public void addPriceListener(PriceChangeListener l) {
		if (listeners == null) {
			listeners = new EventListenerList();
		}
		if (listeners.getListenerCount() == 0) {
			for (Iterator<Tradable> it = tradablesForLegs.iterator(); it.hasNext();) {
				Tradable t = it.next();
				t.addQuoteListener(this);
			}
			PrismPriceCalculator.start();
		}
		Price ltp = getPrice(Tradable.LAST_PRICE);
        Price total = getPrice(Tradable.TOTAL_PRICE);
        int totalVol;
        if (total == null) {
            totalVol = 0;
        } else {
            totalVol = total.getVolume();
        }
        l.priceChange(new PriceEvent(this, ltp, totalVol, 65535));
		// Removing before adding keeps a listener registered only once even if it is added twice,
		// because EventListenerList accepts duplicates.
		listeners.remove(PriceChangeListener.class, l);
		listeners.add(PriceChangeListener.class, l);
	}

	/**
	 * When the last listener leaves, the leg quote subscriptions are dropped, so priceChange stops
	 * receiving leg events; the calculator is not stopped here.
	 */
	public void removePriceListener(PriceChangeListener l) {
		if (listeners == null) {
			return;
		}
		listeners.remove(PriceChangeListener.class, l);
		if (listeners.getListenerCount() == 0) {
			for (Iterator<Tradable> it = tradablesForLegs.iterator(); it.hasNext();) {
				Tradable t = it.next();
				t.removeQuoteListener(this);
			}
		}
	}

	/**
	 * Market, depth, status and book listener registrations are accepted and ignored; only price
	 * listeners are stored.
	 */
	public void addMarketPriceListener(PriceListener l) {
	}

	public void removeMarketPriceListener(PriceListener l) {
	}

	public void addDOMPriceListener(PriceListener l) {
	}

	public void removeDOMPriceListener(PriceListener l) {
	}

	public void addStatusListener(StatusListener l) {
	}

	public void removeStatusListener(StatusListener l) {
	}

	public void addBookListener(com.peltalor.api.BookListener l) {
	}

	public void removeBookListener(com.peltalor.api.BookListener l) {
	}

	/*
	 * The members of the Tradable interface under the names it gives them; each answers as the
	 * member above of the same meaning does.
	 */

	public void addStateListener(PriceChangeListener l) {
		addPriceListener(l);
	}

	public void removeStateListener(PriceChangeListener l) {
		removePriceListener(l);
	}

	public void addQuoteListener(PriceChangeListener l) {
	}

	public void removeQuoteListener(PriceChangeListener l) {
	}

	public void addAccountListener(PriceChangeListener l) {
	}

	public void removeAccountListener(PriceChangeListener l) {
	}

	public void addAccountListener2(PriceChangeListener l) {
	}

	public void removeAccountListener2(PriceChangeListener l) {
	}

	public void addDepthListener(com.peltalor.api.StatusListener l) {
	}

	public void removeDepthListener(com.peltalor.api.StatusListener l) {
	}

	public void addBookRequestListener(AbstractTradable2 subscriber, PositionUpdateListener l) {
	}

	public void removeBookRequestListener(AbstractTradable2 subscriber, PositionUpdateListener l) {
	}

	public ListModel getBookModel(AbstractTradable2 subscriber) {
		return null;
	}

	public Position getBookView(AbstractTradable2 subscriber) {
		return getTraderPosition(subscriber);
	}

	public double computeBookValue(AbstractTradable2 subscriber, Price futures, int volume) {
		return 0;
	}

	public Price getLevel(int level) {
		return getPrice(level);
	}

	public Price getBookEntryByType(DigestFactory factory, int index) {
		return getPrice(index);
	}

	public Price[] getBookEntries() {
		return getPrices();
	}

	public Price getBookEntryByName(String name) {
		return getPriceFor(name);
	}

	public QuoteEntry getPrice5(Side side, int priceNum) {
		return null;
	}

	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type type) {
		return getBlockTrade(type);
	}

	public Tradable.Type getTradableType() {
		return getType();
	}

	/**
	 * Reports ticks per point as the number of decimals; getTicksPerPoint derives this from the
	 * legs when no pricing value has set it.
	 */
	public int getPriceDecimals() {
		return getTicksPerPoint();
	}

	public Contract getContractMonths() {
		return null;
	}

	/**
	 * Counts every registered listener; this class only ever adds PriceChangeListener entries.
	 */
	public int getSubscriptionCount() {
		return (listeners == null) ? 0 : listeners.getListenerCount();
	}

	public double getTheoreticalValue() {
		return 0;
	}

	public ListModel getOrderModel() {
		return null;
	}

	public boolean isActive() {
		return false;
	}

	public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

	public List<NamedCode> getUnderlyings() {
		return null;
	}

	public List<NamedCode> getDependents() {
		return null;
	}

	public String getCurrency() {
		return null;
	}

	public String getUnit() {
		return null;
	}

	public String getTickSizeText() {
		return null;
	}

	public String getLotSize() {
		return getTypeDescription();
	}

	public String getStrikes() {
		return null;
	}

	public Date getSettlementDate() {
		return null;
	}

	public String getIdentifier() {
		return getCode();
	}

	/**
	 * Never asks for implied prices, although getPrice ignores the flag in any case.
	 */
	@Override
	public Price getPrice(int index) {
		return getPrice(index, false);
	}

	public BlockTradeVolume getBlockTrade(BlockTradeVolume.Type efp) {
		return null;
	}

	public String getCFICode() {
		return null;
	}

	/**
	 * Indexes outside 0 to 106 throw IllegalArgumentException. Within that range, 0 and 1 are the
	 * best bid and offer, 5 is the last trade, 30 plus n and 50 plus n are the bid and offer at
	 * level n, and any other index returns null. The implied flag is ignored. createStrategy must
	 * have allocated the depth arrays first.
	 */
	@Override
	public Price getPrice(int index, boolean implied) {
		if ((index < 0) || (index > 106)) {
			throw new IllegalArgumentException();
		}
		switch (index) {
			case 0 :
				return bidDepth[0];

			case 1 :
				return offerDepth[0];

			case 5 :
				return lastTraded;

			default: {
				// The upper bound follows the current array length, so a level beyond the depth,
				// such as index 33 with depth 3, returns null instead of throwing.
				if ((index >= 30) && (index < 30 + bidDepth.length)) {
					return bidDepth[index - 30];
				}
				if ((index >= 50) && (index < 50 + offerDepth.length)) {
					return offerDepth[index - 50];
				}
				return null;
			}
		}
	}

	public Price getPriceSigned(PriceSignature signature, int index) {
		return getPrice(index);
	}

	public Price[] getPrices() {
		return null;
	}

	/**
	 * Builds a zero-volume Price for any value, rounded to the nearest tick, under index -1.
	 */
	@Override
	public Price getPriceFor(double value) {
		return session.getDataSource().getPrice(this, 0, value, false, false, -1, RoundingMode.ROUND_NEAREST);
	}

	/**
	 * Bid-side values round down and offer-side values round up, and each side uses its own
	 * negative index.
	 */
	public Price getPriceFor(double value, boolean bid) {
		if (bid) {
			return session.getDataSource().getPrice(this, 0, value, false, false, -2, RoundingMode.ROUND_DOWN);
		}
		else {
			return session.getDataSource().getPrice(this, 0, value, false, false, -3, RoundingMode.ROUND_UP);
		}
	}

	public Price getPriceFor(String price) {
		return session.getDataSource().getPrice(this, 0, price, false, false, -1);
	}

	public String getMarketStatus() {
		return "";
	}

	public int getMarketStatusCode() {
		return 0;
	}

	public Date getMarketStatusTimeStamp() {
		return null;
	}

	public ListModel getPositionAdjustments(TraderAccount acct) {
		return null;
	}

	public void addTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {

	}

	public void removeTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {

	}

	public double getMarginForTrade(TraderAccount traderAccount, Price price, int lots) {
		return 0;
	}

	public double getOnePoint() {
		return 0.0;
	}


	/**
	 * Built once and cached, so later changes to the group or name do not change it. With group G
	 * and name N, it joins the exchange's name, G and N with slashes. Without a group, it is the
	 * prism exchange name from PrismConstants, a slash and N. Display-name translations are keyed
	 * by this code.
	 */
	@Override
	public String getCode() {
        if (code == null) {
            if(group != null) {
                code = String.format("%s/%s/%s",
                                     getExchange().getName(), group, getName());
            } else {
                code = PrismConstants.getPrismExchangeName() + "/" + getName();
            }
		}
		return code;
	}

	/**
	 * Creates an empty model on the first call and returns that same instance afterwards.
	 */
	public ListModel getLastTradedPrices() {
		if (lastPrices == null) {
			lastPrices = new DefaultListModel<Price>();
		}
		return lastPrices;
	}

	public void addSettlementPriceListener(PriceListener l) {
	}

	public void removeSettlementPriceListener(PriceListener l) {
	}

	@Override
	public PriceFormat getPriceFormat() {
		return session.getDataSource().getPriceFormat(this);
	}

	public int getLastRFQVolume(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

	public List<AtBest> getAtBestBids() {
		return null;
	}

	public List<AtBest> getAtBestOffers() {
		return null;
	}

	public String getAtBestLastBuyer() {
		return null;
	}

	public String getAtBestLastSeller() {
		return null;
	}

	public String getExternalMaturityCode() {
		return null;
	}

    public String getNGHandler() {
        return null;
    }

    public void setNGHandler(String ngHandler) {

    }

	public Date getLastTradedDateTime() {
		return null;
	}

	/**
	 * Orders by code only, so two tradables with equal codes compare as equal.
	 */
	@Override
	public int compareTo(Tradable t) {
		return this.getCode().compareTo(t.getCode());
	}


	// Strategy interface methods
	public boolean isCompound() {
		return true;
	}

	public boolean isDrillable() {
		return true;
	}

	@Override
	public int getSubObjectCount() {
		return tradablesForLegs.size();
	}

	/**
	 * Returns the internal list itself, indexed by leg number. Changes made through it affect
	 * which tradables addPriceListener and removePriceListener subscribe to.
	 */
	@Override
	public ArrayList<Tradable> getSubObjects() {
		return tradablesForLegs;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	@Override
	public ListModel getFutures() {
		return null;
	}

	@Override
	public int getStrategyType() {
		return 46;
	}

	@Override
	public String getAbbreviatedName() {
		return null;
	}

	@Override
	public boolean hasCategory(Strategy.StrategyCategory sc) {
		return false;
	}

	public DeliveryMonth getDeliveryMonth() {
		return null;
	}

	/**
	 * Reads the old name before storing the new one so the property change reports both. Clearing
	 * fullDisplayName makes the default full name be rebuilt from the new short name.
	 */
	@Override
	public void setShortDisplayName(String name) {
		String oldValue = getShortDisplayName();
		nameTranslator.addShortTranslation(getCode(), name);
		this.fullDisplayName = null;
		firePropertyChange("shortDisplayName", oldValue, name);
	}

	/**
	 * Unlike setShortDisplayName, this fires no property change.
	 */
	@Override
	public void setFullDisplayName(String name) {
		nameTranslator.addFullTranslation(getCode(), name);
	}

	/**
	 * Falls back to the strategy name when no short name has been set for this code.
	 */
	@Override
	public String getShortDisplayName() {
		String shortDisplayName = nameTranslator.getShortName(getCode());
    	if (shortDisplayName == null) {
    		return getDate();
    	}
    	return shortDisplayName;
	}

	/**
	 * A full name set through setFullDisplayName takes precedence. Otherwise the name is PRISM, a
	 * slash and the short name, for example PRISM/N, cached until the short name changes.
	 */
	@Override
	public String getFullDisplayName() {
		String customisedFullDisplayName = nameTranslator.getFullName(getCode());
		if (customisedFullDisplayName != null) {
			return customisedFullDisplayName;
		}
		if (fullDisplayName == null) {
			StringBuilder stringBuilder = new StringBuilder(100);
			stringBuilder.append("PRISM");
			stringBuilder.append("/");
			stringBuilder.append(this.getShortDisplayName());
			fullDisplayName = stringBuilder.toString();
		}
		return fullDisplayName;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getGroup() {
		return this.group;
	}

	@Override
	public int getNumberOfLegs() {
		return allLegs.size();
	}

	@Override
	public PricingValue getPricingValue() {
		return pricingValue;
	}

	@Override
	public int getHotZoneSize() {
		return hotZoneSize;
	}

	@Override
	public void setHotZoneSize(int hotZoneSize) {
		this.hotZoneSize = hotZoneSize;
	}

	@Override
	public Color getColour() {
		return colour;
	}

	@Override
	public void setColour(Color col) {
		Color t = this.colour;
		this.colour = col;
		firePropertyChange("COLOUR_CHANGE_EVENT", t, col);
	}

	@Override
	public int getDepthLevel() {
		return this.depthLevel;
	}

	@Override
	abstract public void setDepthLevel(int depth);

	@Override
	public boolean isSettlementUsed() {
		return this.settlementUsed;
	}

	@Override
	public ArrayList<PrismStrategyLeg> getPrincipalLegs() {
		return this.principalLegs;
	}

	@Override
	public ArrayList<PrismStrategyLeg> getShadowLegs() {
		return this.shadowLegs;
	}

	/**
	 * Compares each leg's tradable code with the given tradable's exchange code. It returns the
	 * first match in leg-number order, or null if none matches.
	 */
	@Override
	public PrismStrategyLeg getLeg(Tradable tradable) {
        for (PrismStrategyLeg leg : this.allLegs) {
            if (leg.getTradableCode().equals(tradable.getExchangeCode())) {
                return leg;
            }
        }
		return null;
	}

	/**
	 * Scans the legs instead of indexing allLegs directly, and returns null for an unknown leg
	 * number.
	 */
	@Override
	public PrismStrategyLeg getLeg(int legNumber) {
        for (PrismStrategyLeg leg : this.allLegs) {
            if (leg.getLegNumber() == legNumber) {
                return leg;
            }
        }
		return null;
	}

	/**
	 * Copies the settings into a new specification and clones every leg, so edits to the copy do
	 * not touch this strategy's legs. The colour is copied into a new Color and must not be null.
	 * A principal leg that cannot be cloned aborts the copy with a RuntimeException, while such a
	 * shadow leg is only logged and left out.
	 */
	@Override
	public PrismSpecification getCopyOfSpecification() {

		PrismSpecification spec = new PrismSpecification();

		spec.setName(this.name);
		spec.setGroup(this.group);
		spec.setPricingValue(this.pricingValue);
		spec.setHotZoneSize(this.hotZoneSize);
		spec.setColour(new Color(this.colour.getRGB()));
		spec.setDepthLevel(this.depthLevel);
		spec.setIsSettlementUsed(this.settlementUsed);
		spec.setShadowOnFill(this.shadowOnFill);
		spec.setIlliquidManagement( this.illiquidManagement );
		spec.setPublic(this.isPublic());

        for (PrismStrategyLeg leg : this.principalLegs) {
            try {
                spec.addPrincipalLeg((PrismStrategyLeg) leg.clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        for (PrismStrategyLeg leg : this.shadowLegs) {
            try {
                spec.addShadowLeg((PrismStrategyLeg) leg.clone());
            } catch (CloneNotSupportedException e) {
                logger.error( e );
            }
        }

		return spec;
	}

	@Override
	public boolean getShadowOnFill() {
		return this.shadowOnFill;
	}

	@Override
	public void setShadowOnFill(boolean sof) {
		shadowOnFill = sof;
	}

	@Override
    public boolean getIlliquidManagement() {
        return this.illiquidManagement;
    }

	@Override
    public void setIlliquidManagement(boolean illiquid) {
        this.illiquidManagement = illiquid;
    }

	/**
	 * Unless the pricing value set it, the largest ticks per point among the legs is computed once
	 * and cached. For example, legs with 32 and 100 give 100.
	 */
	public int getTicksPerPoint() {
		if (ticksPerPoint == null) {
			for (Iterator<Tradable> it = tradablesForLegs.iterator(); it.hasNext();) {
				Tradable tradable = it.next();
				if (ticksPerPoint == null) {
					ticksPerPoint = tradable.getTicksPerPoint();
				}
				else {
					if (ticksPerPoint < tradable.getTicksPerPoint()) {
						ticksPerPoint = tradable.getTicksPerPoint();
					}
				}
			}
		}

		return ticksPerPoint;
	}

	/**
	 * Unless the pricing value set it, the smallest tick size among the legs is computed once and
	 * cached. For example, legs with 0.25 and 0.01 give 0.01.
	 */
	public double getTickSize() {

		if (tickSize == null) {
			for (Iterator<Tradable> it = tradablesForLegs.iterator(); it.hasNext();) {
				Tradable tradable = it.next();
				if (tickSize == null) {
					tickSize = tradable.getTickSize();
				}
				else {
					if (tradable.getTickSize() < tickSize) {
						tickSize = tradable.getTickSize();
					}
				}
			}
		}

		return tickSize;
	}

	@Override
	public boolean shouldShowAveragePrice() {
		return true;
	}

	/**
	 * Task queued on the calculator for one leg tradable. The constructor resolves the leg number
	 * and the leg's implied flag once, and throws a NullPointerException if the tradable is not
	 * mapped to a leg.
	 */
	protected class PrismPriceFetcher
			implements PriceFetcher {

		private Tradable tradable;
		private int leg;
		private boolean usesImplied;

		PrismPriceFetcher(Tradable t) {
			tradable = t;
			leg = tradableToLegNumber.get(tradable).intValue();
			usesImplied = getLeg(leg).getUsesImplied();
		}

		/**
		 * Calls resetPriceData for this leg before setting anything, then passes on only prices
		 * with non-zero volume. A level that is missing or has zero volume on the leg is therefore
		 * not set again after the reset.
		 */
		@Override
		public void fetchData() {
			Price p;
			StringBuilder debugMessage = null;
			if (logger.isDebugEnabled()) {
				debugMessage = new StringBuilder("\n----------------------FETCH DATA----------------------\n");
				debugMessage.append("fetch price ");
				debugMessage.append(getShortDisplayName());
				debugMessage.append(" leg ");
				debugMessage.append(tradable.getFullDisplayName());
				debugMessage.append("\n");
			}
			calculator.resetPriceData(leg);
			double settlement = 0;
			// The closing price serves as the settlement; when there is none it stays 0, so the
			// subtraction has no effect.
			Price closing = tradable.getPrice(Tradable.CLOSING_PRICE);
			if (closing != null) {
				settlement = closing.getPrice();
			}
			// The last price is always read without implied prices, unlike the depth levels below.
			p = tradable.getPrice(5, false);
			if (p != null) {
				p = p.getClone();
				if (p.getVolume() != 0) {
					// With settlementUsed, the calculator receives prices relative to settlement:
					// a last trade of 101.0 with a closing price of 100.5 is passed as 0.5.
					if (settlementUsed) {
					    if (debugMessage != null) {
							debugMessage.append("\tlast price\t");
							debugMessage.append(p.getStringValue());
							debugMessage.append("-");
							debugMessage.append(settlement);
							debugMessage.append("(");
							debugMessage.append(p.getVolume());
							debugMessage.append(")\n");
					    }
						calculator.setLastTraded(leg, p.getVolume(), p.getPrice() - settlement);
					}
					else {
					    if (debugMessage != null) {
							debugMessage.append("\tlast price:\t");
							debugMessage.append(p.getStringValue());
							debugMessage.append("(");
							debugMessage.append(p.getVolume());
							debugMessage.append(")\n");
					    }
						calculator.setLastTraded(leg, p.getVolume(), p.getPrice());
					}
				}
			}
			else {
				if (debugMessage != null) {
					debugMessage.append("\tno last price\n");
				}
			}

			// Copies depthLevel levels per side, using the indices 50 plus i for offers and 30
			// plus i for bids, which this class's getPrice also answers, and the leg's implied
			// flag.
			for (int i=0; i<depthLevel; i++) {
				//offer
				p = tradable.getPrice(50+i, usesImplied);
				if (p != null) {
					p = p.getClone();
					if (p.getVolume() != 0) {
					    if (debugMessage != null) {
							debugMessage.append("\toffer price");
							debugMessage.append(i);
							debugMessage.append(":\t");
							debugMessage.append(p.getStringValue());
							debugMessage.append("(");
							debugMessage.append(p.getVolume());
							debugMessage.append(")\t");
					    }
						if (settlementUsed) {
							calculator.setOfferDepth(leg, i, p.getVolume(), p.getPrice() - settlement);
						}
						else {
							calculator.setOfferDepth(leg, i, p.getVolume(), p.getPrice());
						}
					}
				}
				//bid
				p = tradable.getPrice(30+i, usesImplied);
				if (p != null) {
					p = p.getClone();
					if (p.getVolume() != 0) {
					    if (debugMessage != null) {
							debugMessage.append("\tbid price");
							debugMessage.append(i);
							debugMessage.append(":\t");
							debugMessage.append(p.getStringValue());
							debugMessage.append("(");
							debugMessage.append(p.getVolume());
							debugMessage.append(")\n");
					    }
						if (settlementUsed) {
							calculator.setBidDepth(leg, i, p.getVolume(), p.getPrice() - settlement);
						}
						else {
							calculator.setBidDepth(leg, i, p.getVolume(), p.getPrice());
						}
					}
					else {
						if (debugMessage != null) {
							debugMessage.append("\n");
					    }
					}
				}
				else {
					if (debugMessage != null) {
						debugMessage.append("\n");
				    }
				}
			}
			// The fetched values are logged only when debug logging is enabled, since the message
			// is built only in that case.
			if (debugMessage != null) {
				logger.debug(debugMessage.toString());
			}
		}
	}
}
