/*
 * Rounding directions, with a mapping from integer codes.
 */
package com.peltalor.api;

public enum RoundingMode
{
  ROUND_UP,
  ROUND_DOWN,
  ROUND_NEAREST;

  public static RoundingMode fromValue(int roundingMode)
  {
    RoundingMode mode = ROUND_NEAREST;
    if (roundingMode == 0 || roundingMode == -2 || (roundingMode >= 30 && roundingMode <= 50))
      mode = ROUND_DOWN;
    // Tested after the down case, so 50, which lies in both ranges, ends as ROUND_UP; codes in
    // neither list stay ROUND_NEAREST.
    if (roundingMode == 1 || roundingMode == -3 || (roundingMode >= 50 && roundingMode <= 70))
      mode = ROUND_UP;
    return mode;
  }

  /**
   * The same as fromValue.
   */
  public static RoundingMode forPriceType(int priceType)
  {
    return fromValue(priceType);
  }
}
