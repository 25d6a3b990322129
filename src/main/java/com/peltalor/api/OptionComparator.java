/*
 * Sorts options by underlying, expiry, volatility and then strike price; a later key is used only
 * while all earlier ones are equal.
 */
package com.peltalor.api;

import java.util.Comparator;

public class OptionComparator implements Comparator
{

  private boolean ascending = true;

  public OptionComparator()
  {
    this(true);
  }

  public OptionComparator(boolean ascending)
  {
    super();
    this.ascending = ascending;
  }

  public boolean equals(Object obj)
  {
    // Equal only to this same instance.
    return obj == this;
  }

  /**
   * With ascending false the underlying is not compared, so expiry leads; a null underlying,
   * expiry or strike on either side skips that key. Volatility is always compared, via
   * Double.compareTo.
   */
  public int compareOptions(final Option r1, final Option r2)
  {
    int result = 0;

    // Underlying

    if (ascending &&
      r1.getUnderlying() != null && r2.getUnderlying() != null)
      result = r1.getUnderlying().compareTo(r2.getUnderlying());


    // Expiration.
    if (result == 0 &&
      r1.getExpiryDate() != null && r2.getExpiryDate() != null)
      result = r1.getExpiryDate().compareTo(r2.getExpiryDate());

    // Volatility
    if (result == 0)
      result =
          new Double(r1.getVolatility()).compareTo(
             new Double(r2.getVolatility()));


    // Strike.
    if (result == 0 &&
        r1.getStrikePrice() != null && r2.getStrikePrice() != null)
      result = r1.getStrikePrice().compareTo(r2.getStrikePrice());

    return result;
  }

  public int compare(Object o1, Object o2)
  {
    return compareOptions((Option)o1, (Option)o2);
  }

}
