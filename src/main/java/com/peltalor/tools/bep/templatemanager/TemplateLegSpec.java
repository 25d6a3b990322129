/*
 * Concrete BEPLegSpec filled straight from its arguments. TemplateLeg.toLegSpec substitutes
 * defaults for null values first, so the primitive parameters never receive a null.
 */
package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.Tradable;

public class TemplateLegSpec extends BEPLegSpec
{
  public TemplateLegSpec (Tradable tradable, boolean usesImplied, double priceRatio, int volumeRatio, AbstractTradable2 traderAccount)
  {
    this.tradable = tradable;
    this.usesImplied = usesImplied;
    this.priceRatio = priceRatio;
    this.volumeRatio = volumeRatio;
    this.traderAccount = traderAccount;
  }
}
