package com.peltalor.api;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;

import java.util.List;

/**
 * Strategy pricing engine interface.
 */
public interface PriceCalculator
{
  /**
   * Distinct type values for exchange-supported, front-end and prism strategies.
   */
  int EXCHANGE_SUPPORTED = 0;
  int FRONT_END_STRATEGY = 1;
  int PRISM = 2;

  void updatePrices(int type, int isinFEStrategy, Tradable[] underlying) throws PricingException;

  Price calculatePrice(List<Tradable> tradables, int oType, int isinFEStrategy) throws PricingException;

  Price calculatePriceFromFills(Fill fills[], Strategy strategy) throws PricingException;

  int[] getSupportedCodes(int type) throws PricingException;

  int[] getAlternativeCodes(final int type);

  int[] getTypeCodes(int type);

  boolean isSupported(int type);

  /**
   * Validates the strategy. Will throw a PricingException if validation fails.
   * @param aStrategy - Strategy being validated
   * @throws PricingException if validation fails, details will indicate reason.
   */
  void validate(Strategy2 aStrategy) throws PricingException;

  LegContract getLegContract(Tradable tradable);

  String getStrategyKey(Strategy str);
}
