/*
 * Holds one row of a trade recap: a contract name, one or two legs with lots, price and a
 * bought/sold label, and a run total of lots with a total average price. The getters expose the
 * values as bean properties. JRBeanCollectionDataSource reads them, and RecapWriter uses them to
 * lay out text. getBuySell turns the side into 0 or 1. newJRDataSource builds a fixed set of
 * sample rows and wraps them as a Jasper data source.
 */
package com.peltalor.tools.status.reports;

import com.peltalor.api.Side;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RecapRecord {

  private String contractName;
  private Integer lots;
  private Double price;
  private String priceString;
  /**
   * Holds a resource-bundle key such as Bought or Sold, or a blank string on the rows after the
   * first of a run; RecapWriter looks up non-blank values in its bundle.
   */
  private String boughtSold;
  private Side   buySell;
  /**
   * Kept as preformatted text, so it is printed exactly as given and never computed from the
   * prices.
   */
  private String totalAveragePrice;
  private Integer totalLots;
  /**
   * tradable1 and tradable2 are both null on single-leg rows; RecapWriter uses this to choose
   * between the single-leg and multi-leg layouts.
   */
  private String tradable1;
  private String tradable2;
  private Integer lots2;
  private Double price2;
  private String priceString2;
  private String boughtSold2;
  private Side   buySell2;

  public RecapRecord() { }

  /**
   * Single-leg constructor: the tradable and second-leg fields stay null, and the int totalLots is
   * boxed, so getTotalLots never returns null for these rows.
   */
  public RecapRecord(String contractName, Integer lots, Double price, String priceString,
      Side buySell, String boughtSold, String totalAveragePrice, int totalLots) {
    this.contractName = contractName;
    this.lots         = lots;
    this.price        = price;
    this.priceString  = priceString;
    this.buySell      = buySell;
    this.boughtSold   = boughtSold;
    this.totalAveragePrice = totalAveragePrice;
    this.totalLots = totalLots;
  }

  /**
   * Multi-leg constructor: one side applies to the whole row, and either leg may be passed as
   * nulls so that only the other leg is shown.
   */
  public RecapRecord(String contractName, String tradable1, Integer lots, Double price,
      String priceString, String boughtSold, String tradable2, Integer lots2, Double price2, 
      String priceString2, String boughtSold2, Side buySell, String totalAveragePrice,
      Integer totalLots) {

    this.contractName = contractName;
    this.tradable1    = tradable1;
    this.lots         = lots;
    this.price        = price;
    this.priceString  = priceString;
    this.boughtSold   = boughtSold;
    
    this.tradable2    = tradable2;
    this.lots2        = lots2;
    this.price2       = price2;
    this.priceString2 = priceString2;
    this.boughtSold2  = boughtSold2;

    this.buySell      = buySell;  
    this.totalAveragePrice  = totalAveragePrice;
    this.totalLots = totalLots;
  }

  
  /**
   * @return Returns the contractName.
   */
  public String getContractName() {
    return contractName;
  }
  /**
   * @return Returns the lots.
   */
  public Integer getLots() {
    return lots;
  }
  /**
   * @return Returns the price.
   */
  public Double getPrice() {
    return price;
  }
  /**
   * @return Returns the priceString.
   */
  public String getPriceString() {
    return priceString;
  }
  /**
   * @return Returns the totalAveragePrice.
   */
  public String getTotalAveragePrice() {
    return totalAveragePrice;
  }
  /**
   * Returns 0 for Side.BUY and 1 for any other side, a null side included, so RecapWriter compares
   * sides as numbers.
   */
  public Integer getBuySell() {
    return (buySell == Side.BUY ? 0 : 1);
  }
  public String getBoughtSold() {
    return boughtSold;
  }
  public String getBoughtSold2() {
    return boughtSold2;
  }
  public String getPriceString2() {
    return priceString2;
  }
  public Integer getLots2() {
    return lots2;
  }
  public String getTradable1() {
    return tradable1;
  }
  public String getTradable2() {
    return tradable2;
  }
  
  public Integer getTotalLots() {
    return totalLots;
  }
  
  /* *****************************************
   * Following code provides fixed sample records
   */
  public static JRDataSource newJRDataSource() {
    // Rows are ordered so that each contract's buys and sells form consecutive runs, which is the
    // grouping RecapWriter's totals depend on.
    List<RecapRecord> records = new ArrayList<RecapRecord>();

    // single leg
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 56, 97.49, "97.490", Side.BUY, "Bought", "0.023", 56));
    // The blank label on later rows of a run leaves the label column empty, so Bought is printed
    // only once for the run of 56, 1 and 18 lots.
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05",  1, 97.49, "97.490", Side.BUY, "", "0.023", 1));
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 18, 97.49, "97.490", Side.BUY, "", "0.023", 18));
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 18, 97.49, "97.490", Side.SELL, "Sold", "0.023", 18));
    // The numeric price stays 97.49 while the printed string is 97.495; only the string reaches
    // the text output.
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 18, 97.49, "97.495", Side.SELL, "", "0.023", 18));
    records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 18, 97.49, "97.480", Side.SELL, "", "0.023", 18));

    records.add(new RecapRecord("2. LIFFE EURIBOR Mar06", 17, 96.96, "96.960", Side.SELL, "Sold", "0.023", 17));
    records.add(new RecapRecord("2. LIFFE EURIBOR Mar06", 18, 96.96, "96.960", Side.SELL, "", "0.023", 18));
    records.add(new RecapRecord("2. LIFFE EURIBOR Mar06", 18, 96.96, "96.960", Side.SELL, "", "0.023", 18));

    // multi-leg
    records.add(new RecapRecord("3. Liffe EURIBOR MAR06 96500/96625/96750 C FLY", "MAR06 96.750 C", 1, 0.1, "0.100", "Bought",
        "MAR06 96.625 C", 2, 0.095, "0.095", "Sold", Side.BUY, "0.005", 1));           
    // Only the first leg is filled and the second-leg values are null, so this row takes the
    // multi-leg branch but prints one trade line; its totalLots of 1 is what the totals line
    // shows.
    records.add(new RecapRecord("3. Liffe EURIBOR MAR06 96500/96625/96750 C FLY", "MAR06 96.500 C", 1, 0.095, "0.095", "", null, null, 0.0, null, null, Side.BUY, "0.005", 1));

    return new JRBeanCollectionDataSource(records);
  }
}
