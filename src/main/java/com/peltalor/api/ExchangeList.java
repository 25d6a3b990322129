/*
 * Describes a session's reference data: exchanges, tradables, strategies, accounts and currencies,
 * exposed as Swing ListModels or looked up by name or id. It also holds connection state, display
 * preferences and how prices are built and formatted for a tradable. Because it extends
 * PreferencesStateful and PropertyChangeSource, settings can be stored and restored, and the
 * string constants name properties listeners can watch.
 */
package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import javax.swing.ListModel;

public interface ExchangeList extends PreferencesStateful, PropertyChangeSource
{
  String COMMODITY_NAMING_PROPERTY = "commodityNaming";
  String MONTH_NAMING_PROPERY = "monthNaming";
  String EXCHANGE_UPLOADED_PROPERTY = "exchangesUploaded";



  ListModel getExchanges();

  /**
   * Looks up by name; getExchangeById does the same by numeric id.
   */
  Exchange getExchange(String name);

  SyntheticExchangeManager getSyntheticExchangeManager(int id);

  Exchange getExchangeById(int id);


  Tradable getTradable(String tradableKey);

  ListModel getTradableModel();

  ListModel getStrategyModel();

  AbstractTradable2 getAccount(String id);

  AbstractTradable2 getDefaultAccount();

  void setConnected(boolean connected);

  boolean isConnected();

  void setState(int state);

  int getState();

  void setCommodityDisplayStyle(CommodityDisplayMode displayMode);


  /**
   * The two getPrice overloads take the price either as text or as a double; only the double
   * form takes an explicit rounding mode.
   */
  Price getPrice(Tradable tradable, int volume, String inOrder, boolean isBuy, boolean iceberg, int hiddenVolume);
	/**
	 * Unlike the text form above, this one needs a RoundingMode; RoundingMode.fromValue can derive
	 * one from an integer code.
	 */
	Price getPrice(Tradable tradable, int volume, double inOrder, boolean isBuy, boolean iceberg, int hiddenVolume, RoundingMode roundingMode);

  PriceFormat getPriceFormat(Tradable tradable);

  /**
   * Finds a format from an id and a price value rather than from a Tradable.
   */
  PriceFormat getPriceFormat(int id, double price);

  CommodityDisplayMode getCommodityDisplayStyle();

  boolean isEnabled();

  void setEnabled(boolean enabled);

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
