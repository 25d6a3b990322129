/*
 * Holds one tradable's demo trading settings: names and key copied from the tradable at
 * construction, plus a price, quantity, minimum volume and two interval counters set later. The
 * lower and upper limits are computed from the price widened by quantity times tick value. String
 * setters clamp bad or negative input instead of throwing. The two check methods act as repeating
 * countdowns that report when an interval has elapsed, but only while intervals are enabled and
 * the interval is positive.
 */
package com.peltalor.api.demo;

import com.peltalor.api.Tradable;

public class DemoPosition {

   private String baseName;
   private String quoteName;
   private String tradableKey;

   private double price = 0.0;
   private double tickValue = 0.0;
   private int scale;
   private int quantity = 0;
   private int minimumVolume = 0;

   private int firstInterval = 0;
   private int secondInterval = 0;

   private int secondCounter = 0;
   private int firstCounter = 0;

   private Tradable tradable;

   private boolean active = false;
   private boolean intervalsEnabled = false;

   public DemoPosition(Tradable tradable) {
      this.baseName = tradable.getExchange().getName();
      this.quoteName = tradable.getCommodity2().getName();
      this.tradableKey = tradable.getSymbol2();
      this.tradable = tradable;
      this.tickValue = tradable.getCommodity();
      this.scale = tradable.getPriceDecimals();
   }

   public Tradable getTradable() {
      return tradable;
   }

   public String getBaseName() {
      return baseName;
   }

   public String getQuoteName() {
      return quoteName;
   }

   public String getTradableKey() {
      return tradableKey;
   }

   public void setPrice(double price) {
      try {
         this.price = Double.valueOf(price);
      } catch (Exception ex) {
         this.price = 0.0;
      }
   }

   public double getLowerLimit() {
      // Example: price 100.0, quantity 3 and tick value 0.25 give a lower limit of 99.25 and an
      // upper limit of 100.75; a quantity of 0 collapses both limits to the price.
      return price - (quantity * tickValue);
   }

   public double getUpperLimit() {
      return price + (quantity * tickValue);
   }

   public void setQuantity(String quantity) {
      try {
         // Non-numeric or null text becomes 0, and negative values are clamped to 0, so the limits
         // never invert.
         this.quantity = Integer.valueOf(quantity);
         if (this.quantity < 0) {
            this.quantity = 0;
         }
      } catch (Exception ex) {
         this.quantity = 0;
      }
   }

   public double getTickValue() {
      return tickValue;
   }

   public boolean isActive() {
      return active;
   }

   public void setActive(boolean a) {
      active = a;
   }

   public void setIntervalsEnabled(boolean b) {
      intervalsEnabled = b;
   }

   public void setFirstInterval(int i) {
      firstInterval = i;
   }

   public void setSecondInterval(int i) {
      secondInterval = i;
   }

   public int getMinimumVolume() {
      return minimumVolume;
   }

   public void setMinimumVolume(String minimumVolume) {
      try {
         // Unlike quantity, the minimum volume is never below 1: zero, negative or unparsable
         // input all become 1.
         this.minimumVolume = Integer.valueOf(minimumVolume);
         if (this.minimumVolume <= 0) {
            this.minimumVolume = 1;
         }
      } catch (Exception ex) {
         this.minimumVolume = 1;
      }
   }

   /**
    * @return true if interval is run out, false otherwise
    */
   public boolean checkFirstInterval(int iterd) {
      boolean intervalRunout = false;
      // With firstInterval 3 and iterd 1, the first call returns true because the counter is 0,
      // the next two return false, and the fourth hits the counter at 3, resets it and returns
      // true again. The result is true once every three calls.
      if (intervalsEnabled && firstInterval > 0) {
         if (firstCounter >= firstInterval) {
            firstCounter = 0;
            intervalRunout = true;
         }
         if (firstCounter == 0) {
            intervalRunout = true;
         }
         firstCounter += iterd;
      }

      return intervalRunout;
   }

   public boolean checkSecondInterval(int iterd) {
      boolean intervalRunout = false;
      // Runs the same countdown as checkFirstInterval, using its own counter and secondInterval.
      if (intervalsEnabled && secondInterval > 0) {
         if (secondCounter >= secondInterval) {
            secondCounter = 0;
            intervalRunout = true;
         }
         if (secondCounter == 0) {
            intervalRunout = true;
         }
         secondCounter += iterd;
      }

      return intervalRunout;
   }

}
