/*
 * Represents the four order sides (buy, sell, cross and two-sided) as constant instances over an
 * int value. The private constructor means no other instances exist. Each accessor branches on
 * that value to return a one-letter code, a localized full or short name from the api_resources
 * bundle, or the opposite side.
 */
package com.peltalor.api;

import java.util.Locale;
import java.util.ResourceBundle;

public class Side {

  public static final int BUY_VALUE = 0;
  public static final int SELL_VALUE = 1;
  public static final int CROSS_VALUE = 2;
  public static final int TWO_SIDED_VALUE = 3;
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

  public static final Side BUY = new Side(BUY_VALUE);
  public static final Side SELL = new Side(SELL_VALUE);
  public static final Side CROSS = new Side(CROSS_VALUE);
  public static final Side TWO_SIDED = new Side(TWO_SIDED_VALUE);
  /**
   * Holds only BUY and SELL, so anything built from values() or getValues() offers no cross or
   * two-sided entry. Both getters return this same array.
   */
  protected static Object[] values = { BUY, SELL };

  private int value;

  private Side(int value) {
    this.value = value;
  }

  public String getCode() {
    if (value == Side.BUY_VALUE) {
      return "B";
    } else if (value == Side.SELL_VALUE) {
      return "S";
    } else if (value == Side.CROSS_VALUE) {
      return "X";
    } else if (value == Side.TWO_SIDED_VALUE) {
      return "T";
    } else {
      // Reachable only for a value outside 0 to 3. The constructor is private and is only called
      // with the four constants.
      throw new IllegalArgumentException();
    }
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  public String getDisplayName() {
    return getDisplayName(Locale.getDefault());
  }

  public String getDisplayName(Locale locale) {
    // Looks up the bundle for the requested locale on each call, so one Side can render in
    // different languages. A missing key throws MissingResourceException.
    ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
    if (value == Side.BUY_VALUE) {
      return resourceBundle.getString("buy");
    } else if (value == Side.SELL_VALUE) {
      return resourceBundle.getString("sell");
    } else if (value == Side.CROSS_VALUE) {
      return resourceBundle.getString("cross");
    } else if (value == Side.TWO_SIDED_VALUE) {
      return resourceBundle.getString("twoSided");
    } else {
      throw new IllegalArgumentException();
    }
  }

  public String getShortName() {
    return getShortName(Locale.getDefault());
  }

  public String getShortName(Locale locale) {
    ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
    if (value == Side.BUY_VALUE) {
      return resourceBundle.getString("buyShort");
    } else if (value == Side.SELL_VALUE) {
      return resourceBundle.getString("sellShort");
    } else if (value == Side.CROSS_VALUE) {
      return resourceBundle.getString("crossShort");
    } else if (value == Side.TWO_SIDED_VALUE) {
      return resourceBundle.getString("twoSidedShort");
    } else {
      throw new IllegalArgumentException();
    }
  }

  public static Object[] values() {
    return values;
  }

  public int getValue() {
    return value;
  }

  public Side opposite() {
    // Only buy and sell swap. Cross and two-sided map to themselves.
    if (value == Side.BUY_VALUE) {
      return SELL;
    } else if (value == Side.SELL_VALUE) {
      return BUY;
    } else if (value == Side.CROSS_VALUE) {
      return CROSS;
    } else if (value == Side.TWO_SIDED_VALUE) {
      return TWO_SIDED;
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * The one-letter code of this side; the same as getCode.
   */
  public String getShortDisplayName() {
    return getCode();
  }

  public String getShortLetter() {
    // Returns the localized short name from the bundle, not the fixed one-letter code from
    // getCode.
    return getShortName();
  }

  public String getShortLetter(Locale locale) {
    return getShortName(locale);
  }

  public static Object[] getValues() {
    return values;
  }

  /**
   * Same int as getValue: 0 buy, 1 sell, 2 cross, 3 two-sided.
   */
  public int getId() {
    return value;
  }
}
