/*
 * Holds one ticker entry: a tradable, price, volume, time, an entry type from the *_TYPE constants
 * and the subscription item that produced it. For options it also stores the underlying's last
 * price as it was at construction. Equality and hashing use only the tradable, by identity, and
 * the date, so two entries for the same tradable at the same time count as one.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.util.Date;

import org.apache.log4j.Logger;

public class TickerDisplayObject {
  public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";

  private static final Logger logger = Logger.getLogger(TickerDisplayObject.class);

  public Tradable tradable = null;
  public Date date = null;
  public Price price = null;
  public Price underlyingPrice = null;
  /**
   * Takes NO_CLUE, PROBABLY_A_SELL or PROBABLY_A_BUY, and starts at 0, which is NO_CLUE.
   */
  public int aggressorSide = 0;
  public static final int LAST_TRADE_TYPE = 0;
  public static final int RFQ_TYPE = 1;
  public static final int STRATEGY_CREATED_TYPE = 2;
  public static final int RFQT_TYPE = 3;
  public static final int RFQI_BUY_TYPE = 4;
  public static final int RFQI_SELL_TYPE = 5;
  public static final int RFQI_BOTH_TYPE = 6;
  public static final int EFS_TYPE = 7;
  public static final int EFP_TYPE = 8;
  public static final int BLOCK_TYPE = 9;
  public static final int NO_CLUE = 0;
  public static final int PROBABLY_A_SELL = 1;
  public static final int PROBABLY_A_BUY = 2;
  public int type = LAST_TRADE_TYPE;
  private Integer volume;
  private SubscriptionItem generatedBy;

  public TickerDisplayObject(Tradable tradable, Price price, Integer volume,
                             Date date, int type, SubscriptionItem generatedBy) {
    this.tradable = tradable;
    this.price = price;
    this.date = date;
    this.type = type;
    this.generatedBy = generatedBy;
    this.volume = volume;

    // tradable must be non-null here; only option entries get an underlying price, and all others
    // leave it null.
    if (tradable.getTradableType() == Tradable.Type.OPTION) {
      Tradable underlying = ( (Option) tradable).getUnderlying();
      if (underlying != null) {
        this.underlyingPrice = underlying.getLevel(Tradable.LAST_PRICE);
        if (underlyingPrice != null) {
          // Stores the result of copy() rather than the level object the underlying returned.
          underlyingPrice = underlyingPrice.copy();
        }
      }
    }
  }

  public TickerDisplayObject(Tradable tradable, Price price, Integer volume,
                             Date date, SubscriptionItem generatedBy) {
    // Entries built without a type count as last trades.
    this(tradable, price, volume, date, LAST_TRADE_TYPE, generatedBy);
  }

  public String toString() {
    return "Market = >" + getMarketName() +
        "< date = >" + date +
        "< volume =>" + getVolume() +
        "< price = >" + getPrice();

  }

  public String getMarketName() {
    if (tradable == null) {
      return null;
    }
    else {
      return tradable.getFullDisplayName();
    }
  }

  public Integer getVolume() {
    return volume;
  }

  public Double getPrice() {
    if (price == null) {
      return null;
    }
    else {
      return price.getValue();
    }
  }

  public int hashCode() {
    int result = 17;
    // Needs a non-null tradable and date; equal entries share the same tradable object, so their
    // hashes agree.
    result = 37 * result + tradable.hashCode();
    result = 37 * result + date.hashCode();
    return result;
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (! (o instanceof TickerDisplayObject)) {
      return false;
    }

    // Price, volume, type and source are ignored in the comparison.
    TickerDisplayObject tdo = (TickerDisplayObject) o;

    // Compare the significant fields.
    return tradable == tdo.tradable &&
        this.date.equals(tdo.date);
  }

  public SubscriptionItem getGeneratedBy() {
    return generatedBy;
  }
}
