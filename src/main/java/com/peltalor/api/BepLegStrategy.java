package com.peltalor.api;

/**
 * Exposes the BEP leg spec of a strategy leg.
 */
public interface BepLegStrategy extends BEPStrategyLeg {
  /** @return the BEP Leg Spec for this strategy */
  BEPLegSpec getBepLegSpec();

  default BEPLegSpec getSpec() {
    return getBepLegSpec();
  }
}
