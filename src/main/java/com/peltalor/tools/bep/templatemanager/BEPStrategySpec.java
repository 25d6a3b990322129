package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;

import java.awt.Color;
import java.util.List;

/**
 * Container for the attributes of a BEP strategy, used to pass these fields as a whole.
 */
public class BEPStrategySpec extends BEPSpec
{
	/**
	 * 
	 * @param anID the strategy name
	 * @param aBEPColor the strategy color
	 * @param aDepth the depth level
	 * @param aTickSize the pricing tick size
	 * @param legsSpec the specs of the legs
	 */
  public BEPStrategySpec(String anID, Color aBEPColor, int aDepth, TickSize aTickSize, List<BEPLegSpec> legsSpec)
  {
    this.name = anID;
    this.color = aBEPColor;
    this.depth = aDepth;
    this.pricing = aTickSize;
    this.legs = legsSpec;
  }
  
  
  
}
