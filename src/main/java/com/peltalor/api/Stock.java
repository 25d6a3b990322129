package com.peltalor.api;

/**
 * This interface specifies an interface to a Stock subclass - an Underlying that represents a stock/equities
 * {@link com.peltalor.api.Underlying}
 * {@link com.peltalor.api.Stock}
 */
public interface Stock extends Underlying {

   /**
    * Get the Dividend Payment Structure that applies to this stock
    * 
    * @return The Dividend Payment Structure that applies to this stock
    */
   public DividendPaymentStructure getDividendPaymentStructure();

}
