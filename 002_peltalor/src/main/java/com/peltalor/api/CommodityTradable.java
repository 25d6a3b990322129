package com.peltalor.api;

/**
 * A <code>Tradable</code> belonging to a commodity.
 */
public interface CommodityTradable extends Tradable
{
  /**
   * Redeclared here without a body and with no further constraint.
   */
  @Override
  public String getSymbol2();
  
  /**
   * Despite its name, this returns a single Contract, not a list.
   */
  public Contract getContractMonths();

}
