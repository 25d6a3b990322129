package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import javax.swing.ListModel;

/**
 * Combines Preferences persistence with property change notification for the exchange and tradable
 * lists.
 */
public interface ExchangeList extends PreferencesStateful, PropertyChangeSource
{
  /**
   * Property names used in change events from this list.
   */
  String COMMODITY_NAMING_PROPERTY = "commodityNaming";
  String MONTH_NAMING_PROPERY = "monthNaming";
  String EXCHANGE_UPLOADED_PROPERTY = "exchangesUploaded";



  ListModel getExchanges();

  Exchange getExchange(String name);

  default SyntheticExchangeManager getSyntheticExchangeManager(int id) {
    return getSyntheticManager(id);
  }

  Exchange getExchangeById(int id);


  Tradable getTradable(String tradableKey);

  ListModel getTradableModel();

  ListModel getStrategyModel();

  default AbstractTradable2 getAccount(String id) {
    return getTraderAccount(id);
  }

  default AbstractTradable2 getDefaultAccount() {
    return getLoginAccount();
  }

  void setConnected(boolean connected);

  boolean isConnected();

  void setState(int state);

  int getState();

  default void setConfiguration(CommodityDisplayMode displayMode) {
    setCommodityDisplayStyle(displayMode);
  }


  /**
   * The two createOrder overloads take the price either as text or as a double; only the double
   * form takes an explicit rounding mode.
   */
  default Price createOrder(Tradable tradable, int volume, String inOrder, boolean isBuy, boolean iceberg, int hiddenVolume) {
    return getPrice(tradable, volume, inOrder, isBuy, iceberg, hiddenVolume);
  }
	default Price createOrder(Tradable tradable, int volume, double inOrder, boolean isBuy, boolean iceberg, int hiddenVolume, RoundingMode roundingMode) {
		return getPrice(tradable, volume, inOrder, isBuy, iceberg, hiddenVolume, roundingMode);
	}

  default PriceFormat getQuote(Tradable tradable) {
    return getPriceFormat(tradable);
  }

  /**
   * Builds a formatter from an id and a raw price instead of a tradable.
   */
  default PriceFormat getQuote(int id, double price) {
    return getPriceFormat(id, price);
  }

  default CommodityDisplayMode getConfiguration() {
    return getCommodityDisplayStyle();
  }

  boolean isEnabled();

  void setEnabled(boolean enabled);

  /*
   * The same members under the names the STAS client session uses; an implementation gives one
   * name of each pair.
   */

  default SyntheticExchangeManager getSyntheticManager(int id) {
    return getSyntheticExchangeManager(id);
  }

  default AbstractTradable2 getTraderAccount(String id) {
    return getAccount(id);
  }

  default AbstractTradable2 getLoginAccount() {
    return getDefaultAccount();
  }

  default void setCommodityDisplayStyle(CommodityDisplayMode displayMode) {
    setConfiguration(displayMode);
  }

  default CommodityDisplayMode getCommodityDisplayStyle() {
    return getConfiguration();
  }

  default Price getPrice(Tradable tradable, int decimals, String value, boolean flag, boolean firm, int source) {
    return createOrder(tradable, decimals, value, flag, firm, source);
  }

  default Price getPrice(Tradable tradable, int decimals, double value, boolean flag, boolean firm, int source, RoundingMode rounding) {
    return createOrder(tradable, decimals, value, flag, firm, source, rounding);
  }

  default PriceFormat getPriceFormat(Tradable tradable) {
    return getQuote(tradable);
  }

  default PriceFormat getPriceFormat(int scale, double tickSize) {
    return getQuote(scale, tickSize);
  }

  /*
   * Members only the STAS client session's reference data gives.
   */

  ListModel getAccounts();

  ListModel getCurrencies();

  void setShowExchangeNames(boolean showExchangeNames);

  boolean isShowExchangeNames();

  int getRefDataVersion();

  void storeSyntheticExchange(int mode);

  boolean isShortFutureNames();

  void setShortFutureNames(boolean shortFutureNames);
}
