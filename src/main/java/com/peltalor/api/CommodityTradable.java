package com.peltalor.api;

/**
 * A <code>Tradable</code> belonging to a commodity.
 */
public interface CommodityTradable extends Tradable
{
  /**
   * Redeclared here with no further constraint.
   */
  @Override
  public default String getSymbol2() {
    return getDate();
  }
  
  /**
   * Despite its name, this returns a single Contract, not a list.
   */
  public Contract getContractMonths();

  /**
   * The same as getContractMonths.
   */
  public default Contract getContract() {
    return getContractMonths();
  }

}
