/*
 * Combines the synthetic and client-side exchange manager contracts for BEP strategies and specs.
 */
package com.peltalor.api;

import com.peltalor.api.exchange.ClientSideExchangeManager;
import com.peltalor.api.exchange.SyntheticExchangeManager;

public interface BEPExchange extends SyntheticExchangeManager<BEPStrategy, BEPSpec>,
        ClientSideExchangeManager<BEPStrategy>
{
}
