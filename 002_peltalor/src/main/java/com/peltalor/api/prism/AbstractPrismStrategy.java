/*
 * Maintains a strategy book whose prices are derived from its legs' books. applySpecification must
 * run after session is set: it resolves each leg's tradable, places legs and tradables at their
 * leg numbers, and builds a PrismPriceCalculator with signed volume and price ratios. Once a state
 * listener is added, the strategy listens to each leg's quotes, and every leg price change queues
 * that leg's PrismPriceFetcher, which copies the leg's last price and depth into the calculator.
 * updateCalculations turns a calculated strategy holder into lastTradedPrice, bidPrices and
 * offerPrices, and firePriceChange passes a snapshot to listeners on the Swing event thread. Book
 * reads use 0 and 1 for best bid and offer, 5 for last traded, 30 upward for bid depth and 50
 * upward for offer depth.
 */
package com.peltalor.api.prism;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.NamedCode;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.PricingValue;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormatter;
import com.peltalor.api.RFQ;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.BookListener;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Market;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.util.PropertyNotifier;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Base strategy whose prices are calculated from the prices of its legs.
 * 
 * @see Tradable
 */
public abstract class AbstractPrismStrategy extends PropertyNotifier implements PrismTradable, PriceChangeListener, PrismPriceTarget
{
   /**
    * Strategy book levels, where slot i of each array is depth level i, read through getBookEntry
    * at 30+i for bids and 50+i for offers; sized to depthLevel in applySpecification and resized
    * by updateCalculations to the calculator's item count.
    */
   protected Price[]                          bidPrices;
   protected Price[]                          offerPrices;
   /**
    * Strategy price at book index 5, set from the calculator's best item and cleared to null when
    * there is none.
    */
   protected Price                            lastTradedPrice;
   protected ListModel                        listModel;
   protected Session                          session;
   /**
    * Created at the end of applySpecification; priceChange queues leg fetch tasks on it.
    */
   protected PrismPriceCalculator                priceCalculator;
   protected String                           fullDisplayName;
   /**
    * Lazy caches for getExpiryDate and getExpiries; once set they are returned as they are and
    * never recomputed.
    */
   protected Date                             earliestExpiry;
   protected Date                             earliestStart;
   /**
    * Built once by getExchangeCode; it is also the key under which nameTranslator stores display
    * names.
    */
   protected String                           cachedKey;
   protected String                           name;
   /**
    * Principal and shadow legs together, each at the slot given by its leg number; tradables holds
    * each leg's resolved tradable at the same slot, and legIndexes maps a tradable back to that
    * slot.
    */
   protected ArrayList<PrismStrategyLeg>     legs = new ArrayList<PrismStrategyLeg>();
   protected PricingValue                     pricingValue;
   protected int                              hotZoneSize;
   protected Color                            colour;
   protected int                              depthLevel;
   /**
    * Cached smallest tick value for getCommodity and largest decimal count for getPriceDecimals,
    * filled from a non-default pricing value or, failing that, lazily from the legs.
    */
   protected Double                           minimumValue;
   protected Integer                          maximumValue;
   protected boolean                          settlementUsed = false;
   protected ArrayList<PrismStrategyLeg>     principalLegs = new ArrayList<PrismStrategyLeg>();
   protected ArrayList<PrismStrategyLeg>     shadowLegs = new ArrayList<PrismStrategyLeg>();
   protected boolean                          shadowOnFill;
   protected boolean                          illiquidManagement;
   protected ArrayList<Tradable>              tradables        = new ArrayList<Tradable>();
   protected HashMap<Tradable, Integer>       legIndexes       = new HashMap<Tradable, Integer>();
   protected NameTranslator                   nameTranslator   = new NameTranslator();
   /**
    * Created by the first addStateListener call; while it is null, firePriceChange does nothing.
    */
   protected EventListenerList                listeners;

   /**
    * One fetcher per leg tradable, created on the first price change for that tradable and reused
    * for every later one.
    */
   private HashMap<Tradable, PrismPriceFetcher> priceFetchers    = new HashMap<Tradable, PrismPriceFetcher>();

   protected static final Logger              logger           = Logger.getLogger(AbstractPrismStrategy.class);
   protected boolean                          initialized      = false;
   protected String                           group            = null;

   /**
    * Copies the specification's settings and wires up the legs; session must already be set,
    * because each leg's tradable code is resolved through its data source.
    */
   public void applySpecification(PrismSpecification specification)
   {
      name = specification.getName();
      colour = specification.getColour();
      depthLevel = specification.getDepthLevel();
      shadowOnFill = specification.getShadowOnFill();
      illiquidManagement = specification.getIlliquidManagement();
      group = specification.getGroup();
      // At least one depth level is kept so the price arrays are never empty; a requested depth of
      // 0 or -3 becomes 1.
      if (depthLevel<1)
      {
         depthLevel = 1;
      }
      bidPrices = new Price[depthLevel];
      offerPrices = new Price[depthLevel];
      pricingValue = specification.getPricingValue();
      // Must follow the pricingValue assignment above, because loadPricingValues reads that field.
      loadPricingValues();
      hotZoneSize = specification.getHotZoneSize();
      settlementUsed = specification.isSettlementUsed();
      // The casts require the specification to return ArrayList instances; any other List type
      // throws ClassCastException here.
      principalLegs = (ArrayList<PrismStrategyLeg>)specification.getPrincipalLegs();
      shadowLegs = (ArrayList<PrismStrategyLeg>)specification.getShadowLegs();

      // The ratio arrays have one entry per leg, principal and shadow, indexed by leg number.
      int[] volumeRatios = new int[principalLegs.size() + shadowLegs.size()];
      double[] priceRatios = new double[principalLegs.size() + shadowLegs.size()];

      // One null slot per leg is added first so that set() can place each leg at its leg number in
      // any order; leg numbers must therefore run from 0 to the total leg count minus one.
      for (int i = 0; i < principalLegs.size() + shadowLegs.size(); i++)
      {
         legs.add(null);
         tradables.add(null);
      }

      for (PrismStrategyLeg leg : principalLegs)
      {
         int legNumber = leg.getLegNumber();
         Tradable tradable = session.getDataSource().getTradable(leg.getTradableCode());
         legs.set(legNumber, leg);
         tradables.set(legNumber, tradable);
         // Sell legs enter the calculator with negated ratios: a sell leg with volume ratio 2 and
         // price ratio 1.5 is stored as -2 and -1.5, while a buy leg would keep +2 and +1.5.
         if (leg.getBuySell() == Side.BUY)
         {
            volumeRatios[legNumber] = leg.getVolumeRatio();
            priceRatios[legNumber] = leg.getPriceRatio();
         }
         else
         {
            volumeRatios[legNumber] = -leg.getVolumeRatio();
            priceRatios[legNumber] = -leg.getPriceRatio();
         }
         // This reverse map lets priceChange find the leg slot from the tradable carried by a
         // price event.
         this.legIndexes.put(tradable, legNumber);
         leg.setTradable(tradable);
      }
      // Shadow legs go through the same steps as principal legs and share the same slot numbering,
      // so the calculator sees every leg.
      for (PrismStrategyLeg leg : shadowLegs)
      {
         int legNumber = leg.getLegNumber();
         Tradable tradable = session.getDataSource().getTradable(leg.getTradableCode());
         this.legs.set(legNumber, leg);
         this.tradables.set(legNumber, tradable);
         if (leg.getBuySell() == Side.BUY)
         {
            volumeRatios[legNumber] = leg.getVolumeRatio();
            priceRatios[legNumber] = leg.getPriceRatio();
         }
         else
         {
            volumeRatios[legNumber] = -leg.getVolumeRatio();
            priceRatios[legNumber] = -leg.getPriceRatio();
         }
         this.legIndexes.put(tradable, legNumber);
         leg.setTradable(tradable);
      }
      // The calculator's leg positions match leg numbers, the same indexes the fetchers later pass
      // to it.
      priceCalculator = new PrismPriceCalculator(depthLevel, 20, volumeRatios, priceRatios, this);
   }

   /**
    * Take increment and decimals from the pricing value unless it is the default one.
    */
   protected void loadPricingValues()
   {
      // Reference comparison: only a pricing value other than the shared default instance supplies
      // the increment and the decimal count; otherwise both stay null and are derived from the
      // legs on first use.
      if (pricingValue != null && pricingValue != PricingValue.PRICINGVALUE_DEFAULT)
      {
         minimumValue = pricingValue.getIncrement();
         maximumValue = pricingValue.getDenominator();
      }
   }

   /**
    * Get price fetcher for a tradable. Fetchers are unique to a tradable and leg.
    * 
    * @param tradable
    *           The leg's tradable
    * @return The price fetcher
    */
   private PrismPriceFetcher getPriceFetcher(Tradable tradable)
   {
      PrismPriceFetcher fetcher = priceFetchers.get(tradable);
      if (fetcher == null)
      {
         // The fetcher's constructor reads legIndexes, so the tradable must already have been
         // registered by applySpecification.
         fetcher = new PrismPriceFetcher(tradable);
         priceFetchers.put(tradable, fetcher);
      }
      return fetcher;
   }

   /**
    * Queue a fetch of the changed leg's prices in the price calculator.
    **/
   @Override
   public void priceChange(PriceEvent evt)
   {
      final Tradable tradable = evt.getTradable();
      // Events from tradables that are not legs of this strategy are logged and dropped.
      Integer index = legIndexes.get(tradable);
      if (index != null)
      {
         PrismPriceFetcher fetcher = getPriceFetcher(tradable);
         // Only the task is queued here; the leg's book is read when the fetcher's fetchData runs,
         // not at the time of this event.
         priceCalculator.addTask(fetcher);
      }
      else
      {
         logger.error("invalid price update");
      }
   }

   /**
    * Recalculate strategy prices.
    * 
    * @param legPriceHolders
    *           the legs' price holders
    * @param strategyHolder
    *           the calculated strategy prices
    * @param log
    *           whether to build a log of the calculation
    * @return the log, or null when not requested
    */
   protected StringBuilder updateCalculations(PrismPriceHolder[] legPriceHolders, PrismPriceHolder strategyHolder,
                                             final boolean log)
   {
      // The holder has three parts: the best item becomes the last traded price, up items become
      // bid levels and down items become offer levels.
      PrismPriceHolder.PriceItem bestItem = strategyHolder.getBestItem();
      PrismPriceHolder.PriceItem[] upItems = strategyHolder.getUpItems();
      PrismPriceHolder.PriceItem[] downItems = strategyHolder.getDownItems();

      ExchangeList exchangeList = session.getDataSource();
      StringBuilder print = null;
      
      // The log text is built only on request; otherwise print stays null and every logging branch
      // below is skipped.
      if (log)
      {
         print = new StringBuilder("\n----------------------CALCULATIONS----------------------\n");
         print.append("new Price for ").append(this.getShortDisplayName()).append("\n");
      }
      if (bestItem != null)
      {
         // The best item becomes the last traded price at book index 5 with nearest-tick rounding;
         // when there is none the last traded price is cleared rather than kept from an earlier
         // calculation.
         lastTradedPrice = exchangeList.createPrice(this, bestItem.volume, bestItem.price, false, false,
                  5, RoundingMode.ROUND_NEAREST);
         if (print != null)
         {
            print.append("\tlast traded:\t").append(lastTradedPrice.getDisplayString()).append("(").append(lastTradedPrice.getVolume()).append(")\n");
         }
      }
      else
      {
         lastTradedPrice = null;
         if (print != null)
         {
            print.append("no last traded\n");
         }
      }

      // The book arrays follow the calculator's item count, which can differ from depthLevel.
      if (bidPrices.length != upItems.length)
      {
         bidPrices = new Price[upItems.length];
      }
      if (offerPrices.length != downItems.length)
      {
         offerPrices = new Price[upItems.length];
      }
      // bidMerge and offerMerge count the calculated levels folded into an earlier level because
      // they landed on the same price, so level i is written to slot i minus that count.
      int bidMerge = 0;
      int offerMerge = 0;
      for (int i = 0; i < upItems.length; i++)
      {
         PrismPriceHolder.PriceItem up = upItems[i];
         PrismPriceHolder.PriceItem down = downItems[i];
         if (up != null)
         {
            // For every level after the first, the candidate is compared with the last bid
            // written, at slot i - bidMerge - 1.
            if (i > 0)
            {
               Price check = bidPrices[i - bidMerge - 1];
               Price candidate = exchangeList.createPrice(this, up.volume, up.price, false, false, 30
                     + i, RoundingMode.ROUND_NEAREST);
               // Example: up prices 10.0, 10.0, 9.5 with volumes 5, 3, 4. Level 0 writes 10.0(5)
               // to slot 0; level 1 matches it, so bidMerge becomes 1 and slot 0 becomes 10.0(8);
               // level 2 differs and writes 9.5(4) to slot 1. The compared values are the prices
               // returned by createPrice.
               if (candidate.getPrice() == check.getPrice())
               {
                  // merge with current entry
                  bidMerge++;
                  // The merged entry keeps the earlier slot's book index, 30 + i - bidMerge, and
                  // the sum of both volumes.
                  bidPrices[i - bidMerge] = exchangeList.createPrice(this, check.getVolume() + candidate
                        .getVolume(), up.price, false, false, 30 + i - bidMerge,
                        RoundingMode.ROUND_NEAREST);
               }
               else
               {
                  bidPrices[i - bidMerge] = exchangeList.createPrice(this, up.volume, up.price,
                        false, false, 30 + i - bidMerge, RoundingMode.ROUND_NEAREST);
               }
               if (print != null)
               {
                  print.append("\tbid").append(i-bidMerge).append(":\t").append(bidPrices[i-bidMerge].getDisplayString()).
                  append("(").append(bidPrices[i-bidMerge].getVolume()).append(")\t");
               }
            }
            else
            {
               bidPrices[i] = exchangeList.createPrice(this, up.volume,
                     up.price, false, false, 30 + i, RoundingMode.ROUND_NEAREST);
               if (print != null)
               {
                  print.append("\tbid").append(i-bidMerge).append(":\t").append(bidPrices[i-bidMerge].getDisplayString()).
                  append("(").append(bidPrices[i-bidMerge].getVolume()).append(")\t");
               }
            }
            
            // After any merge, slot i lies past the compacted levels and is cleared; in the
            // example the final bids are 10.0(8), 9.5(4) and null.
            if (bidMerge != 0)
            {
               bidPrices[i] = null;
            }
         }
         else
         {
            // A missing calculated level leaves that bid slot empty.
            bidPrices[i] = null;
            if (print != null)
            {
               print.append("\n");
            }
         }
         // Offers follow the same merge and compaction steps as bids, using book indexes from 50
         // and their own offerMerge count.
         if (down != null)
         {
            if (i > 0)
            {
               Price check = offerPrices[i - offerMerge - 1];
               Price candidate = exchangeList.createPrice(this, down.volume, down.price, false,
                     false, 50 + i, RoundingMode.ROUND_NEAREST);
               if (candidate.getPrice() == check.getPrice())
               {
                  // merge with current entry
                  offerMerge++;
                  offerPrices[i - offerMerge] = exchangeList.createPrice(this, check.getVolume() + candidate.getVolume(), down.price, false, false,
                        50 + i - offerMerge, RoundingMode.ROUND_NEAREST);
               }
               else
               {
                  offerPrices[i - offerMerge] = exchangeList.createPrice(this, down.volume,
                        down.price, false, false, 50 + i - offerMerge, RoundingMode.ROUND_NEAREST);
               }
               // Slot i is cleared before logging; this leaves the log unaffected, since after a
               // merge the log reads slot i - offerMerge.
               if (offerMerge != 0)
               {
                  offerPrices[i] = null;
               }
               if (print != null)
               {
                  print.append("\toffer").append(i-offerMerge).append(":\t").append(offerPrices[i-offerMerge].getDisplayString()).
                  append("(").append(offerPrices[i-offerMerge].getVolume()).append(")\t\n");
               }
            }
            else
            {
               offerPrices[i] = exchangeList.createPrice(this, down.volume,
                     down.price, false, false, 50 + i, RoundingMode.ROUND_NEAREST);
               if (print != null)
               {
                  print.append("\toffer").append(i).append(":\t").append(offerPrices[i].getDisplayString()).
                  append("(").append(offerPrices[i].getVolume()).append(")\t\n");
               }
            }
         }
         else
         {
            if (print != null)
            {
               print.append("\n");
            }
            offerPrices[i] = null;
         }
      }
      
      // The log is returned rather than written, so the caller decides where it goes.
      return print;
   }

   /**
    * Fire a change notification to strategy listeners.
    */
   public void firePriceChange()
   {
      // Nothing is posted until addStateListener has created the listener list.
      if (listeners!=null)
      {
         // Listeners are called on the Swing event thread, and the book is read there when the
         // task runs, not when firePriceChange was called.
         SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
               PriceChangeListener[] listenerArray = listeners
                        .getListeners(PriceChangeListener.class);
               Price price5 = getLevel(5);
               // With this class's getBookEntry, index 25 maps to no entry, so the volume in the
               // event is null unless a subclass changes the lookup.
               Price price25 = getLevel(25);
               PriceEvent event = new PriceEvent(AbstractPrismStrategy.this,
                        price5,
                        price25 == null ? null : Integer.valueOf(price25.getVolume()),
                        65535);
               for (PriceChangeListener l : listenerArray)
               {
                  l.priceChange(event);
               }
            }
         });
      }
   }

   @Override
   public String getSymbol2()
   {
      return getName();
   }

   @Override
   public Tradable.Type getTradableType()
   {
      return Tradable.Type.STRATEGY;
   }

   @Override
   public int getSubtype()
   {
      return 0;
   }

   @Override
   public String getTypeName()
   {
      return "Prism";
   }

   @Override
   public Date getExpiryDate()
   {
      // Computed only on the first call; later calls return the cached earliest date.
      if (earliestExpiry == null)
      {
         for (PrismStrategyLeg leg : legs)
         {
            Tradable tradable = session.getDataSource()
                     .getTradable(leg.getTradableCode());
            // Assumes every leg slot was filled by applySpecification; a null slot throws here.
            // Legs with no tradable or no expiry are skipped. The result is cached, so later leg
            // changes are not seen.
            if (tradable != null && tradable.getExpiryDate() != null && (earliestExpiry == null
                     || earliestExpiry.compareTo(tradable.getExpiryDate()) > 0))
            {
               earliestExpiry = tradable.getExpiryDate();
            }
         }
      }
      return earliestExpiry;
   }

   @Override
   public Date getExpiries()
   {
      // Earliest getExpiries() value across the leg tradables, computed once and cached in
      // earliestStart; legs whose value is null are skipped.
      if (earliestStart == null)
      {
         for (PrismStrategyLeg leg : legs)
         {
            Tradable tradable = session.getDataSource()
                     .getTradable(leg.getTradableCode());
            if (tradable.getExpiries() != null && (earliestStart == null
                     || earliestStart.compareTo(tradable.getExpiries()) > 0))
            {
               earliestStart = tradable.getExpiries();
            }
         }
      }
      return earliestStart;
   }

   @Override
   public Exchange getExchange()
   {
      return session.getDataSource().getExchange(4);
   }

   @Override
   public Market getCommodity2()
   {
      return null;
   }

   @Override
   public boolean isActive()
   {
      return false;
   }

   @Override
   public void addStateListener(PriceChangeListener listener)
   {
      // The list is created on the first subscription and kept for the object's lifetime.
      if (listeners == null)
      {
         listeners = new EventListenerList();
      }

      // The first subscriber turns on leg subscriptions: the strategy registers as quote listener
      // on each leg tradable and starts the calculator thread, so leg prices are only tracked
      // while someone listens.
      if (listeners.getListenerCount() == 0)
      {
         for (Tradable tradable : tradables)
         {
            tradable.addQuoteListener(this);
         }
         PrismPriceCalculator.startCalculatorThread();
      }
      // The new listener receives the current book at once, before it is registered, with volume 0
      // instead of null when index 25 has no entry.
      Price price5 = getLevel(5);
      Price price25 = getLevel(25);
      int volume = price25 == null ? 0 : price25.getVolume();
      listener.priceChange(new PriceEvent(this, price5, Integer.valueOf(volume),
               65535));
      // Removing before adding keeps a listener that subscribes twice from being registered twice.
      listeners.remove(PriceChangeListener.class, listener);
      listeners.add(PriceChangeListener.class, listener);
   }

   @Override
   public void removeStateListener(PriceChangeListener listener)
   {
      if (listeners == null)
      {
         return;
      }

      // When the last listener leaves, the strategy stops listening to its legs' quotes.
      listeners.remove(PriceChangeListener.class, listener);
      if (listeners.getListenerCount() == 0)
      {
         for (Tradable tradable : tradables)
         {
            tradable.removeQuoteListener(this);
         }
      }
   }

   @Override
   public void addQuoteListener(PriceChangeListener listener)
   {
   }

   @Override
   public void removeQuoteListener(PriceChangeListener listener)
   {
   }

   @Override
   public void addBookListener(BookListener listener)
   {
   }

   @Override
   public void removeBookListener(BookListener listener)
   {
   }

   @Override
   public Price getLevel(int level)
   {
      // Levels are read without implied prices.
      return getBookEntry(level, false);
   }

   @Override
   public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type type)
   {
      return null;
   }

   @Override
   public Price getBookEntry(int index, boolean showImplied)
   {
      // Indexes outside 0 to 106 throw IllegalArgumentException; indexes inside that range but
      // outside the known slots return null.
      if (index < 0 || index > 106)
      {
         throw new IllegalArgumentException();
      }
      else
      {
         switch (index)
         {
            case 0:
               // Best bid and best offer are depth level 0, the same entries as indexes 30 and 50.
               return bidPrices[0];
            case 1:
               return offerPrices[0];
            case 5:
               return this.lastTradedPrice;
            default:
               // bid depth starts at index 30, offer depth at index 50
               if (index >= 30
                        && index < 30 + bidPrices.length)
               {
                  return bidPrices[index - 30];
               }
               else if (index >= 50
                        && index < 50 + offerPrices.length)
               {
                  return offerPrices[index - 50];
               }
               // Any other index returns null, for example 29, or 33 when there are three bid
               // levels.
               return null;
         }
      }
   }

   @Override
   public Price getBookEntryByType(DigestFactory digestFactory, int index)
   {
      return getLevel(index);
   }

   @Override
   public Price[] getBookEntries()
   {
      return null;
   }

   @Override
   public Price getBookEntryByPrice(double val)
   {
      // Builds a zero-volume price with book index -1 from a raw value; it is not an entry of this
      // book.
      return session.getDataSource().createPrice(this, 0, val, false,
               false, -1, RoundingMode.ROUND_NEAREST);
   }

   @Override
   public Price getBookEntryByName(String name)
   {
      // Parses the text the same way, giving a zero-volume price with book index -1.
      return session.getDataSource().parsePrice(this, 0, name, false,
               false, -1);
   }

   @Override
   public String getInfo()
   {
      return "";
   }

   @Override
   public int getSubscriptionCount()
   {
      return 0;
   }

   @Override
   public ListModel getBookModel(AbstractTradable2 parent)
   {
      return null;
   }

   @Override
   public void addBookRequestListener(AbstractTradable2 parent, PositionUpdateListener listener)
   {
   }

   @Override
   public void removeBookRequestListener(AbstractTradable2 parent, PositionUpdateListener listener)
   {
   }

   @Override
   public double computeBookValue(AbstractTradable2 parent, Price price, int orderVolume)
   {
      return 0;
   }

   @Override
   public double getTheoreticalValue()
   {
      return 0;
   }

   @Override
   public String getExchangeCode()
   {
      // The key is built once, so later changes to name or group do not alter it, and display
      // names stored under it in nameTranslator stay with the first key.
      if (cachedKey == null)
      {
         if (group != null)
         {
            // With a group the exchange name, group and strategy name are joined, e.g. group "G"
            // and name "S1" give exchange/G/S1; without a group it is
            // PrismConstants.getExchangeName() followed by "/S1".
            cachedKey = String.format("%s/%s/%s", getExchange().getName() , group, getName());
         }
         else
         {
            cachedKey = PrismConstants.getExchangeName() + "/" + getName();
         }
      }
      return cachedKey;
   }

   @Override
   public ListModel getOrderModel()
   {
      // Created empty on first request and returned on every later call.
      if (listModel == null)
      {
         listModel = new DefaultListModel<>();
      }
      return listModel;
   }

   @Override
   public void addAccountListener(PriceChangeListener listener)
   {
   }

   @Override
   public void removeAccountListener(PriceChangeListener listener)
   {
   }

   @Override
   public PriceFormatter getStatus()
   {
      return session.getDataSource().getPriceFormatter(this);
   }

   @Override
   public int getRfqPriceCode(RFQ.Type type, RFQ.Side side)
   {
      return 0;
   }

   @Override
   public List<NamedCode> getUnderlyings()
   {
      return null;
   }

   @Override
   public List<NamedCode> getDependents()
   {
      return null;
   }

   @Override
   public String getCurrency()
   {
      return null;
   }

   @Override
   public String getUnit()
   {
      return null;
   }

   @Override
   public String getTickSizeText()
   {
      return null;
   }

   @Override
   public Date getSettlementDate()
   {
      return null;
   }

   public int compareToTradable(Tradable tradable)
   {
      // Ordering uses the exchange code only.
      return this.getExchangeCode().compareTo(tradable.getExchangeCode());
   }

   @Override
   public boolean isCompound()
   {
      return true;
   }

   @Override
   public int getSubObjectCount()
   {
      // Counts principal and shadow legs alike.
      return tradables.size();
   }

   public ArrayList<Tradable> getTradables()
   {
      return tradables;
   }

   @Override
   public ExpiryStatus getExpiryStatus()
   {
      return null;
   }

   @Override
   public ListModel getLegModel()
   {
      return null;
   }

   @Override
   public int getTypeId()
   {
      return 46;
   }

   @Override
   public String getDescription()
   {
      return null;
   }

   @Override
   public boolean isInCategory(Strategy.StrategyCategory category)
   {
      return false;
   }

   @Override
   public Contract getContract()
   {
      return null;
   }

   @Override
   public void setShortDisplayName(String shortName)
   {
      // The previous short name is read before the translator is updated, so the property event
      // carries both old and new values.
      String previous = getShortDisplayName();
      nameTranslator.setShortName(getExchangeCode(), shortName);
      // Clearing the cached full name makes getFullDisplayName rebuild its PRISM/ default from the
      // new short name.
      fullDisplayName = null;
      firePropertyChange("shortDisplayName", previous, shortName);
   }

   @Override
   public void setFullDisplayName(String fullName)
   {
      nameTranslator.setFullName(getExchangeCode(), fullName);
   }

   @Override
   public String getShortDisplayName()
   {
      // Falls back to the strategy name when no short name is stored under the exchange code.
      String name = nameTranslator.getShortName(getExchangeCode());
      if (name == null)
      {
         return getSymbol2();
      }
      else
      {
         return name;
      }
   }

   @Override
   public String getFullDisplayName()
   {
      String full = nameTranslator.getFullName(getExchangeCode());
      if (full != null)
      {
         return full;
      }
      else
      {
         // Example: short name "S1" with no stored full name gives "PRISM/S1", cached until
         // setShortDisplayName clears it.
         if (fullDisplayName == null)
         {
            fullDisplayName = "PRISM/" + getShortDisplayName();
         }
         return fullDisplayName;
      }
   }

   @Override
   public String getName()
   {
      return this.name;
   }

   @Override
   public String getGroup()
   {
      return group;
   }

   @Override
   public int getLegCount()
   {
      // Counts principal and shadow legs together.
      return this.legs.size();
   }

   @Override
   public PricingValue getPricingValue()
   {
      return this.pricingValue;
   }

   @Override
   public int getHotZoneSize()
   {
      return this.hotZoneSize;
   }

   @Override
   public void setHotZoneSize(int hotZoneSize)
   {
      this.hotZoneSize = hotZoneSize;
   }

   @Override
   public Color getColour()
   {
      return colour;
   }

   @Override
   public void setColour(Color colour)
   {
      Color old = this.colour;
      this.colour = colour;
      // Listeners receive the change under the property name "COLOUR_CHANGE_EVENT".
      this.firePropertyChange("COLOUR_CHANGE_EVENT", old, colour);
   }

   @Override
   public int getDepthLevel()
   {
      return this.depthLevel;
   }

   @Override
   public boolean isSettlementUsed()
   {
      return this.settlementUsed;
   }

   @Override
   public ArrayList<PrismStrategyLeg> getPrincipalLegs()
   {
      return this.principalLegs;
   }

   @Override
   public ArrayList<PrismStrategyLeg> getShadowLegs()
   {
      return this.shadowLegs;
   }

   @Override
   public PrismStrategyLeg findLeg(Tradable tradable)
   {
      for (PrismStrategyLeg leg : legs)
      {
         // Matches the leg's tradable code against the tradable's exchange code, returning the
         // first matching leg or null.
         if (leg.getTradableCode().equals(tradable.getExchangeCode()))
         {
            return leg;
         }
      }
      return null;
   }

   @Override
   public PrismStrategyLeg getLeg(int legNumber)
   {
      // Linear scan by leg number, returning null when no leg carries that number.
      for (PrismStrategyLeg leg : legs)
      {
         if (leg.getLegNumber() == legNumber)
         {
            return leg;
         }
      }
      return null;
   }

   @Override
   public PrismSpecification getSpecification()
   {
      // Builds a separate copy: colour is a new Color and legs are cloned, so editing the returned
      // specification does not change this strategy.
      PrismSpecification specification = new PrismSpecification();
      specification.setName(name);
      specification.setGroup(group);
      specification.setPricingValue(pricingValue);
      specification.setHotZoneSize(hotZoneSize);
      specification.setColour(new Color(colour.getRGB()));
      specification.setDepthLevel(depthLevel);
      specification.setIsSettlementUsed(this.settlementUsed);
      specification.setShadowOnFill(shadowOnFill);
      specification.setIlliquidManagement(illiquidManagement);
      specification.setPublic(isPublic());
      for (PrismStrategyLeg leg : this.principalLegs)
      {
         try
         {
            // A principal leg that cannot be cloned ends the call with a RuntimeException, while a
            // shadow leg that cannot be cloned is logged and left out of the copy.
            specification.addPrincipalLeg((PrismStrategyLeg)leg.clone());
         }
         catch (CloneNotSupportedException e)
         {
            throw new RuntimeException(e);
         }
      }
      for (PrismStrategyLeg leg : this.shadowLegs)
      {
         try
         {
            specification.addShadowLeg((PrismStrategyLeg)leg.clone());
         }
         catch (CloneNotSupportedException e)
         {
            logger.error(e);
         }
      }
      return specification;
   }

   @Override
   public boolean isShadowOnFill()
   {
      return this.shadowOnFill;
   }

   @Override
   public void setShadowOnFill(boolean shadowOnFill)
   {
      this.shadowOnFill = shadowOnFill;
   }

   @Override
   public boolean isIlliquidManagement()
   {
      return this.illiquidManagement;
   }

   @Override
   public void setIlliquidManagement(boolean illiquidManagement)
   {
      this.illiquidManagement = illiquidManagement;
   }

   @Override
   public int getPriceDecimals()
   {
      // Unless loadPricingValues set it, the largest decimal count over the leg tradables is
      // computed once and cached; legs with 2 and 4 decimals give 4.
      if (maximumValue==null)
      {
         for (Tradable tradable : tradables)
         {
            if (maximumValue==null)
            {
               maximumValue = tradable.getPriceDecimals();
            }
            else if (maximumValue < tradable.getPriceDecimals())
            {
               maximumValue = tradable.getPriceDecimals();
            }
         }
      }
      return maximumValue;
   }

   @Override
   public double getCommodity()
   {
      // Unless a pricing value supplied the increment, the smallest getCommodity() value over the
      // legs is computed once and cached; legs with 0.01 and 0.005 give 0.005.
      if (minimumValue==null)
      {
         for (Tradable tradable : tradables)
         {
            if (minimumValue==null)
            {
               minimumValue = tradable.getCommodity();
            }
            else if (tradable.getCommodity() < minimumValue)
            {
               minimumValue = tradable.getCommodity();
            }
         }
      }
      return minimumValue;
   }

   @Override
   public boolean isValid()
   {
      return true;
   }

   @Override
   public String getIdentifier()
   {
      return null;
   }

   @Override
   public int compareTo(Object other)
   {
      // An argument that is not a Tradable fails the cast with ClassCastException.
      return compareToTradable((Tradable)other);
   }

   @Override
   public AbstractList getSubObjects()
   {
      return this.getTradables();
   }

   /**
    * Price fetcher task to be added to the calculator
    */
   protected class PrismPriceFetcher implements DataFetcher
   {
      /**
       * Holds the leg slot used in every calculator call and whether this leg's depth is read with
       * implied prices.
       */
      private Tradable tradable;
      private int      legIndex;
      private boolean  usesImplied;

      PrismPriceFetcher(Tradable tradable)
      {
         this.tradable = tradable;
         // Unboxes the slot from legIndexes, so the tradable must be a registered leg; getLeg then
         // finds the leg by that number, which equals its slot after applySpecification.
         this.legIndex = legIndexes.get(tradable);
         this.usesImplied = getLeg(legIndex).getUsesImplied();
      }

      @Override
      public void fetchData()
      {
         StringBuilder print = null;
         if (logger.isDebugEnabled())
         {
            print = new StringBuilder("\n----------------------FETCH DATA----------------------\n");
            print.append("fetch price ").append(AbstractPrismStrategy.this.getShortDisplayName()).append(" leg ").append(tradable.getFullDisplayName()).append("\n");
         }
   
         // Clearing comes before any value is set for this leg, so a level skipped below because
         // it is null or has zero volume is not refilled in this pass.
         priceCalculator.clearLegHolder(legIndex);
         double settlementPrice = 0;
         // Level 29 is read as the leg's settlement price; when it is absent the value stays 0,
         // and subtracting it changes nothing.
         Price settlementEntry = tradable.getLevel(29);
         if (settlementEntry != null)
         {
            settlementPrice = settlementEntry.getPrice();
         }
         Price lastPrice = tradable.getBookEntry(5, false);
         if (lastPrice != null)
         {
            // The copy keeps the volume and price read here consistent with each other while the
            // leg's book may be updating.
            Price lastPriceCopy = lastPrice.copy();
            // A last price with zero volume is not passed to the calculator.
            if (lastPriceCopy.getVolume() != 0)
            {
               if (settlementUsed)
               {
                  if (print!=null)
                  {
                     print.append("\tlast price\t").append(lastPriceCopy.getDisplayString()).
                     append("-").append(settlementPrice).append("(").append(lastPriceCopy.getVolume()).append(")\n");
                  }
                  // With settlement in use, each leg contributes its difference from settlement: a
                  // last price of 101.25 against a settlement of 100.00 is passed as 1.25.
                  priceCalculator.setLegPrice(legIndex, lastPriceCopy.getVolume(), lastPriceCopy.getPrice() - settlementPrice);
               }
               else
               {
                  if (print!=null)
                  {
                     print.append("\tlast price:\t").append(lastPriceCopy.getDisplayString()).append("(").append(lastPriceCopy.getVolume()).append(")\n");
                  }
                  priceCalculator.setLegPrice(legIndex, lastPriceCopy.getVolume(), lastPriceCopy.getPrice());
               }
            }
         }
         else
         {
            if (print!=null)
            {
               print.append("\tno last price\n");
            }
         }
   
         // Reads the leg's depth up to the strategy's depthLevel: offers at 50+i go to the
         // calculator's secondary items and bids at 30+i to its primary items, each skipped when
         // null or zero-volume.
         for (int i = 0; i < depthLevel; i++)
         {
            // usesImplied, taken from the leg, decides whether the leg's implied prices are
            // included in the depth read.
            Price offer = tradable.getBookEntry(50 + i, usesImplied);
            if (offer != null)
            {
               // Copy price so values remain consistent even if updated
               Price priceCopy = offer.copy();
               if (priceCopy.getVolume() != 0)
               {
                  if (print != null)
                  {
                     print.append("\toffer price").append(i).append(":\t").append(priceCopy.getDisplayString()).
                     append("(").append(priceCopy.getVolume()).append(")\t");
                  }
                  if (settlementUsed)
                  {
                     priceCalculator.setLegSecondaryItem(legIndex, i, priceCopy.getVolume(),
                              priceCopy.getPrice() - settlementPrice);
                  }
                  else
                  {
                     priceCalculator.setLegSecondaryItem(legIndex, i, priceCopy.getVolume(), priceCopy.getPrice());
                  }
               }
            }
   
            Price bid = tradable.getBookEntry(30 + i, usesImplied);
            if (bid != null)
            {
               // Copy price so values remain consistent even if updated
               Price priceCopy = bid.copy();
               if (priceCopy.getVolume() != 0)
               {
                  if (print!=null)
                  {
                     print.append("\tbid price").append(i).append(":\t").append(priceCopy.getDisplayString()).
                     append("(").append(priceCopy.getVolume()).append(")\n");
                  }
                  if (settlementUsed)
                  {
                     priceCalculator.setLegPrimaryItem(legIndex, i, priceCopy.getVolume(),
                              priceCopy.getPrice() - settlementPrice);
                  }
                  else
                  {
                     priceCalculator.setLegPrimaryItem(legIndex, i, priceCopy.getVolume(), priceCopy.getPrice());
                  }
               }
               else
               {
                  if (print!=null)
                  {
                     print.append("\n");
                  }
               }
            }
            else
            {
               if (print!=null)
               {
                  print.append("\n");
               }
            }
         }
         // The fetch log is written only when debug logging was enabled at the start, which is
         // when print was created.
         if (print!=null)
         {
            logger.debug(print.toString());
         }
      }
   }
}
