package com.peltalor.api;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import com.peltalor.util.MutableDisplayName;
import com.peltalor.util.PropertyChangeSource;

/**
 * Fires property changes under the names below when each kind of tradable has finished uploading.
 */
public interface Market extends Activable, PropertyChangeSource, MutableDisplayName, Comparable {

  /**
   * Property names are fixed strings; listeners match on them, so renaming one breaks any listener
   * that checks for the old name.
   */
  public static final String futureUploadedProperty = "futureUploaded";
  public static final String optionsUploadedProperty = "optionsUploaded";
  public static final String strategiesUploadedProperty = "strategiesUploaded";
  public static final String stocksUploadedProperty = "stocksUploaded";

  /**
   * Gets the name of the marketplace
   */
  public String getName();

    /**
     * Gets the exchange of the marketplace
     */
  public Exchange getExchange();

    /**
     * Gets the symbol of the marketplace
     */
  public String getSymbol();

  public double getPriceValue();

  /**
   * Gets a list of futures.
   */
  public ListModel getFuturesModel();

  /**
   * Gets a list of options.
   */
  public ListModel getOptionsModel();

  /**
   * Finds a market entry.
   */
  public Contract findEntry(int level, int type, int site);

  /**
   * Gets the number of futures
   */
  public int getFutureCount();

  /**
   * Gets the number of options
   */
  public int getOptionCount();

  /**
   * Gets a list of stocks.
   */
  public ListModel getStocksModel();

  /**
   * Gets a list of strategies.
   */
  public ListModel getStrategiesModel();

  /**
   * Registers a list listener separately from the list models returned by the getters below.
   */
  public void addListDataListener2(ListDataListener listener);

  public void removeListDataListener2(ListDataListener listener);

  public ListModel getCombinedModel();

  /**
   * Gets the number of stocks
   */
  public int getStockCount();

  public ListModel getTradablesModel();

  /**
   * Returns the list model for one kind of tradable, so callers can ask by type instead of using
   * the separate getters.
   */
  public ListModel getModelByType(Tradable.Type tradableType);

  /**
   * Gets the number of strategies
   */
  public int getStrategyCount();

  public double getTotalValue();

  public int getOpenCount();

  public int getClosedCount();

  public int getPendingCount();

  /**
   * Counts the tradables of the given type; sumByType totals their values by the same type.
   */
  public int countByType(Tradable.Type tradableType);

  public double sumByType(Tradable.Type tradableType);

  public double getNetValue();

  public void refresh();

  public int getActiveCount();

  public void reload();

  public int getHiddenCount();

  public void clearSelection();

  public int getSelectedCount();

  public void sort();

  public int getRowCount();

  /**
   * Limits the entries shown to one tradable type, which may affect getRowCount and
   * getHiddenCount.
   */
  public void setFilterType(Tradable.Type type);

  public int indexOfType(Tradable.Type type);

  /**
   * Despite the name, this adds a MarketListener; removeItem removes one.
   */
  public void addItem(PriceListener listener);

  public void removeItem(PriceListener listener);

  public String getDescription();

  public String getLabel();



}
