package com.peltalor.api;

public class DividendPaymentStructure {

  public static class DividendPayment {
    
    /**
     * The date is held as a double and the class gives no way to set it except from a subclass or
     * the same package.
     */
    protected double date;
    protected double dividend;
    
    /** The date of this dividend payment */
    public double getDate() {
      return date;
    }
    
    /**
     * The amount of this dividend payment 
     */
    public double getDividend() {
      return dividend;
    }
    
  }
  
  /**
   * May be null while nothing has set it; the array itself is returned, not a copy.
   */
  protected DividendPayment[] dividendPayments;
  
    public DividendPayment[] getDividendPayments() {
      return dividendPayments;
    }
  
}
