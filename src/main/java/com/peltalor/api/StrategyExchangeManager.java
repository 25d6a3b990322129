package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.exchange.TradableRules;

/**
 * Interface for the Strategy Exchange.
 */
public interface StrategyExchangeManager
  extends SyntheticExchangeManager<ConfigurableStrategy, BEPSpec>,
          TradableRules<ConfigurableStrategy> {

}
