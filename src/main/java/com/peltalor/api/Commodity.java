package com.peltalor.api;

import com.peltalor.util.MutableDisplayName;
import com.peltalor.util.PropertyChangeSource;

import java.io.IOException;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * An interface that represents a generalized notion of 'commodity'. It is used
 * to denote traded entities such as a cocoa plantation or a black tar deposit.
 * Of course 'commodity' is a bit of generic term so this interface reflects a
 * 'favourite' common subset of features across all 'commodities'.
 * 
 */
public interface Commodity 
  extends Comparable, MutableDisplayName, Activable, PropertyChangeSource
{

  /** Property name to indicate that futures for this commodity were uploaded from snapshot */
  public final static String futureUploadedProperty = "futureUploaded";
  
  /** Property name to indicate that options for this commodity were uploaded from snapshot */
  public final static String optionsUploadedProperty = "optionsUploaded";

  /** Property name to indicate that strategies for this commodity were uploaded from snapshot */
  public final static String strategiesUploadedProperty = "strategiesUploaded";
  
  /** Property name to indicate that stocks for this commodity were uploaded from snapshot */
  public final static String stocksUploadedProperty = "stocksUploaded";
  
  /** @return the name of this commodity in a database based unique sense */
  String getName();

  /** @return a name for commodity when customers request it */
  String getExternalName();
  
  /** @return The Exchange that this Commodity is traded on. */
  Exchange getExchange();

  /** @return The sub Exchange that this Commodity is traded on. Could be null*/
  String getSubexchange();
  
  /** @return the currency (as IS) in which this commodity is traded */
  String getCurrency();

  /**
   * @return the forex rate (std. units of *unknown* in commodity's currency)
   *         needed to convert (e.g. report) in some common currency (usually
   *         the brokers's commodity currency)
   */
  double getExchangeRate();

  /** @return a List model of futures */
  ListModel getFutures();

  /**
   * @return a List model of delivery month. There could be more then one delivery
   * month for the same month/year combination if a week is included in the mixture. 
   */
  ListModel getDeliveryMonths();
  
  /**
   * Return the delivery month for the given year, month and delivery week 
   * @param year desired year
   * @param month desired month
   * @param week desired week
   * @return DeliveryMonth for the given year, month and week if it exists, otherwise <code>null</code>
   */
  DeliveryMonth getDeliveryMonth(final int year, final int month, final int week);
  
  /** @return the number of futures- default 0 */
  int getFutureCount();

  /** @return a List model of options */
  ListModel getOptions();

  /** @return the number of options - default 0 */
  int getOptionCount();

  /** @return a List model of stocks */
  ListModel getStocks();

  /** @return the number of stocks in this commodity */
  int getStockCount();

  /** @return a List model of strategies */
  ListModel getStrategies();

  /**
   * Strategies that involve this commodity; listeners on the two methods below get changes to this
   * list.
   */
  ListModel getRelatedStrategies();
  void addRelatedStrategyListener(ListDataListener l);
  void removeRelatedStrategyListener(ListDataListener l);
  /**
   * Cash tradables and settlement markets of this commodity; each has its own load method and load
   * state below.
   */
  ListModel getCashTradables();
  ListModel getSettlementMarkets();

  /** @return the number of strategies - default 0 */
  int getStrategyCount();

  /**
   * All tradables, or only those of the given type; the typed variants below pick the per-type
   * tick and load values.
   */
  ListModel getTradables();
  ListModel getTradables(Tradable.Type type);
  /**
   * Returns the number of ticks per point for Future.Price / OptionPrice /
   * StrategyPrice (quoted in 1/16th for bonds etc)
   */
  int getTicksPerPointFutures();

  /** The tick for the prices of Futures */
  double getTickSizeFutures();

  /**
   * Returns the number of ticks per point for OptionPrice.Premium (quoted in
   * 1/32th for bomds etc)
   */
  int getTicksPerPointOptions();

  /** The tick for premium of Options */
  double getTickSizeOptions();

  /**
   * Returns the number of ticks per point for Strategy.Price (quoted in 1/32th
   * for bonds etc)
   */
  int getTicksPerPointStrategies();
  
  /**
   * Ticks per point for cash tradables, as the matching methods above give it for futures, options
   * and strategies.
   */
  int getTicksPerPointCashTradables();

  /** The tick for the prices of Strategies */
  double getTickSizeStrategies();

  /** The tick for the prices of CashTradables */
  double getTickSizeCashTradables();

  /**
   * Ticks per point for the given tradable type, as one entry point to the per-type getters.
   */
  int getTicksPerPoint(Tradable.Type type);
  
  /**
   * Tick size for the given tradable type, as one entry point to the per-type getters.
   */
  double getTickSize(Tradable.Type type);
  
  /**
   * Price that stands for zero in the price format of the given tradable type.
   */
  Price getZeroPrice(Tradable.Type type);
  
  /** @return the pricing model associated with this derivative */
  int getPricingModel();

  /** Returns the percentage change in volatility for the commodity. */
  double getPercentChangeVolatility() throws IOException;

  /**
   * Returns the percentage change in interestRate for the commodity.
   */
  double getPercentChangeInterestRate() throws IOException;

  /** Local interest rate as a percentage for the commodity */
  double getLocalInterestRate() throws IOException;

  /** Foreign interest rate as a percentage for the commodity */
  double getForeignInterestRate() throws IOException;

  /**
   * May throw IOException, like the other pricing inputs.
   */
  int getCalculationDepth() throws IOException;

  /**
   * Value of one point of price for this commodity.
   */
  double getOnePoint();

  // loading business
  /** Start loading the future models for this commodity */
  void loadFutures();

  /** Return the state of loading futures for this commodity */
  int getLoadStateFutures();

  /** Start loading the option models for this commodity */
  void loadOptions();

  /** Return the state of loading options for this commodity */
  int getLoadStateOptions();

  /** Start loading the strategy models for this commodity */
  void loadStrategies();

  /**
   * Load state of strategies, matching loadStrategies.
   */
  int getLoadStateStrategies();
  
  /**
   * There is no loadCashTradables here; use loadTradables with the matching type.
   */
  int getLoadStateCashTradables();
  
  /**
   * Starts loading settlement markets; the next method gives their load state.
   */
  void loadSettlementMarkets();
  int getLoadStateSettlementMarkets();

  /** Start loading the given type of tradables */
  void loadTradables(Tradable.Type type);

  /** Return the state of loading the given type of tradables. */
  int getLoadState(Tradable.Type type);

  /** Adds a listener for changes in prices of instruments of the commodity */
  void addMarketPriceListener(MarketPriceListener l);

  /**
   * Removes a listener added through addMarketPriceListener.
   */
  void removeMarketPriceListener(MarketPriceListener l);
  
  /**
   * Tells whether a market price listener is active for the given tradable.
   */
  boolean isActiveMarketPriceListenerExist(Tradable tradable);
  
  /**
   * Commodity code, used next to the name when CommodityDisplay picks a code option.
   */
  String getCode();

  /* @return the commodity code */
  String getCommodityCode();

}
