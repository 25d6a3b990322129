/*
 * Models an order side as one of four fixed instances, BUY, SELL, CROSS and TWO_SIDED, with int
 * ids 0 to 3. The constructor is private, so instances are made only here and sides can be
 * compared with ==. Each method branches on the id: short display names are fixed letters, while
 * display names and short letters come from the api_resources bundle for a given locale, or the
 * default one.
 */
package com.peltalor.api;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is similar to a typesafe enum to capture either a Buy, Sell, Cross ...
 * side.
 * 
 */
public class BuySell {

  public static final int BUY_VALUE = 0;

  public static final int SELL_VALUE = 1;

  public static final int CROSS_VALUE = 2;

  public static final int TWO_SIDED_VALUE = 3;

  /**
   * Loaded when the class initialises, so a missing bundle stops the class from loading; the
   * methods that take a Locale look up their own bundle instead.
   */
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

  public static final BuySell BUY = new BuySell(BUY_VALUE);

  public static final BuySell SELL = new BuySell(SELL_VALUE);

  public static final BuySell CROSS = new BuySell(CROSS_VALUE);

  public static final BuySell TWO_SIDED = new BuySell(TWO_SIDED_VALUE);

  /**
   * Must stay below BUY and SELL, since static fields initialise in order and an earlier position
   * would store nulls; CROSS and TWO_SIDED are not listed.
   */
  protected static Object[] values = { BUY, SELL };

  private int side;

  private BuySell(final int id) {
    side = id;
  }
  
  /** Return the short names (one char) for this type of buy/sell */
  public String getShortDisplayName() {
    // These letters are fixed and not localised, unlike getShortLetter; the final throw is reached
    // only by an id outside 0 to 3.
    if (side == BUY_VALUE) {
      return "B";
    }
    else if (side == SELL_VALUE) {
      return "S";
    }
    else if (side == CROSS_VALUE) {
      return "X";
    }
    else if (side == TWO_SIDED_VALUE) {
      return "T";
    }
    throw new IllegalArgumentException();
  }

  /** @return String representation of this BuySell */
  @Override
  public String toString() {
    return getDisplayName();
  }
  /** Return the display name for this type of buy/sell */
  public String getDisplayName() {
    return getDisplayName(Locale.getDefault());
  }

  public String getDisplayName(Locale locale) {
    // A fresh bundle lookup on each call; getString throws MissingResourceException if a key such
    // as "buy" is absent.
    final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
    if (side == BUY_VALUE) {
      return resourceBundle.getString("buy");
    }
    else if (side == SELL_VALUE) {
      return resourceBundle.getString("sell");
    }
    else if (side == CROSS_VALUE) {
      return resourceBundle.getString("cross");
    }
    else if (side == TWO_SIDED_VALUE) {
      return resourceBundle.getString("twoSided");
    }
    throw new IllegalArgumentException();
  }

  public String getShortLetter() {
    return getShortLetter(Locale.getDefault());
  }

  public String getShortLetter(Locale locale) {
    final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
    if (side == BUY_VALUE) {
      return resourceBundle.getString("buyShort");
    }
    else if (side == SELL_VALUE) {
      return resourceBundle.getString("sellShort");
    }
    else if (side == CROSS_VALUE) {
      return resourceBundle.getString("crossShort");
    }
    else if (side == TWO_SIDED_VALUE) {
      return resourceBundle.getString("twoSidedShort");
    }
    throw new IllegalArgumentException();
  }

  public static Object[] getValues() {
    return values;
  }

  public int getId() {
    return side;
  }

  /**
   * BUY and SELL swap, while CROSS and TWO_SIDED return themselves, e.g. CROSS.opposite() is
   * CROSS.
   */
  public BuySell opposite() {
    if (side == BUY_VALUE) {
      return SELL;
    }
    else if (side == SELL_VALUE) {
      return BUY;
    }
    else if (side == CROSS_VALUE) {
      return CROSS;
    }
    else if (side == TWO_SIDED_VALUE) {
      return TWO_SIDED;
    }
    throw new IllegalArgumentException();
  }
}
