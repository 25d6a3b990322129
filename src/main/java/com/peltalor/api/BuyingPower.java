/*
 * Immutable holder for four buying power figures, set once by the constructor and read back
 * through getters with no further computation.
 */
package com.peltalor.api;

/**
 * Contains the results of buying power calculation 
 * 
 */
public class BuyingPower {

  private double PLBurnRate;
  private double OpenPositionExposure;
  private double BuyingPowerRemaining;
  private double BuyingPowerUsed;
  
  /**
   * All four arguments are doubles, so swapping two still compiles; pass them in the declared
   * order.
   */
  public BuyingPower(double PLBurnRate,
      double openPositionExposure,
      double buyingPowerRemaining, 
      double buyingPowerUsed) {
    this.PLBurnRate = PLBurnRate;
    this.OpenPositionExposure = openPositionExposure;
    this.BuyingPowerRemaining = buyingPowerRemaining;
    this.BuyingPowerUsed = buyingPowerUsed;
  }

  public double getPLBurnRate() {
    return PLBurnRate;
  }
  
  public double getOpenPositionExposure() {
    return OpenPositionExposure;
  }

  public double getBuyingPowerRemaining() {
    return BuyingPowerRemaining;
  }
  
  public double getBuyingPowerUsed() {
    return BuyingPowerUsed;
  }

}
