/*
 * Commodity tradable with two subtype codes, minute and settlement.
 */
package com.peltalor.api;

public interface CashItem extends CommodityTradable
{
  int MINUTE_SUBTYPE = 0;
  int SETTLEMENT_SUBTYPE = 1;
}
