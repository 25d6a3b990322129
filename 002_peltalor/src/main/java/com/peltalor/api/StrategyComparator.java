/*
 * Sorts strategies by their legs' tradables taken pairwise, then by leg count, expiry date and
 * type id; each later key is used only while all earlier ones are equal.
 */
package com.peltalor.api;

import java.util.Comparator;

public class StrategyComparator implements Comparator
{

  private boolean ascending = true;

  public StrategyComparator()
  {
    this(true);
  }

  public StrategyComparator(boolean ascending)
  {
    super();
    this.ascending = ascending;
  }

  public int compareStrategies(final Strategy r1, final Strategy r2)
  {
    int result = 0;

    // Example: with legs of 2 and 3 whose first two tradables match, result stays 0 and r2 has
    // more legs, so the result is -1.
    int length = Math.min(r1.getLegCount(), r2.getLegCount());

    // When ascending is false the leg comparison is skipped and ordering starts from leg count.
    if (ascending)
    {
      for (int i = 0; i < length; i++)
      {
        Tradable l1 = r1.getLeg(i).getTradable(), l2 = r2.getLeg(i).getTradable();
        // A pair with either tradable null counts as equal and the loop moves on.
        if (l1 != null && l2 != null)
        {
          result = l1.compareTo(l2);
          if (result != 0)
            break;
        }
      }
    }

    // More legs should be further down ordered lists.
    if (result == 0 && r1.getLegCount() > length)
      result = 1;
    else if (result == 0 && r2.getLegCount() > length)
      result = -1;

    if (result == 0 && r1.getExpiryDate() != null && r2.getExpiryDate() != null)
      result = r1.getExpiryDate().compareTo(r2.getExpiryDate());

    // Type is always there.
    if (result == 0)
      result = r1.getTypeId() - r2.getTypeId();

    return result;
  }

  public int compare(Object o1, Object o2)
  {
    return compareStrategies((Strategy)o1, (Strategy)o2);
  }

}
