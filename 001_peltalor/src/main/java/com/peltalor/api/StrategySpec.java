/*
 * Describes a strategy shape as a list of leg descriptions plus a name and an exchange code, built
 * by chaining calls because every setter returns its own object. Legs are appended with leg(),
 * while the name and the exchange code can each be set once and throw if read before being set.
 * Copies get their own leg list but share the LegSpec objects in it.
 */
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

public class StrategySpec implements Cloneable {

   /**
    * Fluent holder for one leg's side, volume, type, moneyness, delta, expiry and price; ints left
    * unset read as 0, and the enums and side read as null.
    */
   public static class LegSpec implements Cloneable {
      public static enum Type {
         CALL, PUT, UNDERLYING, OTHER;
      }

      public static enum Money {
         OTM, ATM, ITM, ANY;
      }

      private BuySell buySell;
      private int volume;
      private Type type;
      private Money money;
      private int delta;
      private int expiry;
      private int price;

      public BuySell buySell() {
         return buySell;
      }

      public int delta() {
         return delta;
      }

      public int expiry() {
         return expiry;
      }

      public Money money() {
         return money;
      }

      public int price() {
         return price;
      }

      public Type type() {
         return type;
      }

      public int volume() {
         return volume;
      }

      public LegSpec buySell(BuySell buySell) {
         this.buySell = buySell;
         return this;
      }

      public LegSpec volume(int volume) {
         this.volume = volume;
         return this;
      }

      public LegSpec type(Type type) {
         this.type = type;
         return this;
      }

      public LegSpec expiry(int expiry) {
         this.expiry = expiry;
         return this;
      }

      public LegSpec price(int price) {
         this.price = price;
         return this;
      }

      public LegSpec delta(int delta) {
         this.delta = delta;
         return this;
      }

      public LegSpec money(Money money) {
         this.money = money;
         return this;
      }

      @Override
      public Object clone() {
         Object o = null;
         try {
            // Copies every field as is, so the copy refers to the same BuySell value as the
            // original.
            o = super.clone();
         } catch (CloneNotSupportedException ex) {
            return null;
         }
         return o;
      }
   }

   private List<LegSpec> legs = new ArrayList<LegSpec>();

   /**
    * The minimum number of legs in order to activate this type of spec
    */
   private int minimum = -1;

   private String exchangeCode;

   private String name;

   @Override
   public Object clone() {
      Object o = null;
      try {
         o = super.clone();
         StrategySpec ss = (StrategySpec) o;
         // A fresh list means legs added to or removed from the copy leave this spec's list
         // unchanged.
         ss.legs = new ArrayList<LegSpec>();
         ss.legs.addAll(legs);
         // An unset name or exchangeCode stays unset in the copy.
         ss.name = name == null ? null : new String(name);
         ss.exchangeCode = exchangeCode == null ? null : new String(exchangeCode);
      } catch (CloneNotSupportedException ex) {
         return null;
      }
      return o;
   }

   public int minimumLegCount() {
      // Any negative minimum, including the default -1, falls back to the current leg count: with
      // three legs added and no minimum set, this returns 3.
      return minimum < 0 ? legs.size() : minimum;
   }

   public List<LegSpec> legs() {
      // Returns the live list, so callers that add or remove through it change this spec directly.
      return legs;
   }
   
   public String exchangeCode() {
      if (exchangeCode == null) {
         throw new RuntimeException(this.toString() + " doesn't have an associated exchange code");
      }
      return exchangeCode;
   }

   public StrategySpec exchangeCode(String exchangeCode) {
      // Write-once: a second set throws once a non-null code is stored, but passing null leaves
      // the field unset, so a later call can still set it.
      if (this.exchangeCode != null) {
         throw new RuntimeException(this.toString() + " is a write-once object and cannot be further modified");
      }
      this.exchangeCode = exchangeCode;

      return this;
   }

   public String name() {
      if (name == null) {
         throw new RuntimeException(this.toString() + " doesn't have an associated name");
      }
      return name;
   }

   public StrategySpec name(String name) {
      // Same write-once rule as the exchange code: once a non-null name is stored, any further
      // call throws, even with the same value.
      if (this.name != null) {
         throw new RuntimeException(this.toString() + " is a write-once object and cannot be further modified");
      }
      this.name = name;
      return this;
   }

   public StrategySpec() {}

   public StrategySpec(StrategySpec model) {
      // Going through clone means the new spec shares the model's LegSpec objects.
      StrategySpec copy = (StrategySpec) model.clone();
      this.name = copy.name;
      this.legs = copy.legs;
      this.minimum = copy.minimum;
      this.exchangeCode = copy.exchangeCode;
   }

   public StrategySpec leg(LegSpec leg) {
      // No duplicate check: adding the same LegSpec twice lists it twice, and minimumLegCount
      // counts both when no minimum is set.
      this.legs.add(leg);
      return this;
   }
}
