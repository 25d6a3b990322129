package com.peltalor.api;

/** account total class. */
public class AccountTotal extends Throwable {

   /** tradable corresponding to position */
   private Tradable tradable;

   /** position amount */
   private double amount = 0.0;


   /** constructor */
   public AccountTotal() {
   }

   /**
    * Creates a total with no tradable.
    */
   public AccountTotal(double amount) {
      this(null, amount);
   }

   /** constructor */
   public AccountTotal(Tradable tradable, double amount) {
      this.tradable = tradable;
      this.amount = amount;
   }

   public Tradable getTradable() {
      return tradable;
   }
}
