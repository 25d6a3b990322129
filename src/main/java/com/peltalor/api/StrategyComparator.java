package com.peltalor.api;

import java.util.Comparator;

/**
 * This class is an implementation of Comparator for Strategy objects.
 * {@link com.peltalor.api.Strategy}
 */
public class StrategyComparator implements Comparator<Strategy> {

   /**
    * When this is false, leg tradables are skipped and ordering rests on leg count, expiry and
    * type alone.
    */
   private boolean compareUnderLying = true;

   /**
    * Constructs a StrategyComparator. This constructor is the same as
    * StrategyComparator( true ).
    * {@link com.peltalor.api.StrategyComparator#StrategyComparator(boolean)}
    */
   public StrategyComparator() {
      // The default compares leg tradables as well.
      this(true);
   }

   /**
    * Constructs a StrategyComparator.
    * 
    * @param p_CompareUnderLying whether the leg tradables are compared
    */
   public StrategyComparator(boolean p_CompareUnderLying) {
      compareUnderLying = p_CompareUnderLying;
   }

   /**
    * Returns either a -ve/zero/+ve integer ( strategy1 is less than/equal
    * to/greater than strategy2 ) for two Strategy objects comparing expiry dates
    * and leg tradables.
    * 
    * @param strategy1 the first Strategy.
    * @param strategy2 the second Strategy.
    * @return either a -ve/zero/+ve integer for two Strategy objects passed to
    *         in arguements.
    */
   public int compare(Strategy strategy1, Strategy strategy2) {
      int result = 0;
      // Only the legs both strategies share are compared pairwise; the rest are settled by leg
      // count below.
      int legs = Math.min(strategy1.getNumberOfLegs(), strategy2.getNumberOfLegs());
      if (compareUnderLying) {
         for (int i = 0; i < legs; i++) {
            Tradable t0 = strategy1.getLeg(i).getTradable();
            Tradable t1 = strategy2.getLeg(i).getTradable();
            // A pair with a null tradable on either side counts as equal and the loop moves on to
            // the next leg.
            if (t0 != null && t1 != null) {
               result = t0.compareTo(t1);
               if (result != 0) {
                  break;
               }
            }
         }
      }
      // When shared legs tie, the strategy with more legs sorts after the other; for 3 legs
      // against 2 the result is 1.
      if (result == 0 && strategy1.getNumberOfLegs() > legs) {
         result = 1;
      } else if (result == 0 && strategy2.getNumberOfLegs() > legs) {
         result = -1;
      }
      // Expiry is compared only when both dates are non-null; if either is missing, ordering falls
      // through to type.
      if (result == 0 && strategy1.getExpiryDate() != null && strategy2.getExpiryDate() != null) {
         result = strategy1.getExpiryDate().compareTo(strategy2.getExpiryDate());
      }
      if (result == 0) {
         // Subtraction cannot overflow here because the types come from small constants, such as
         // 2001 minus 0.
         result = strategy1.getStrategyType() - strategy2.getStrategyType();
      }
      return result;
   }
}
