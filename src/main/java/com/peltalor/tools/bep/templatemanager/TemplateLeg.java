package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.Tradable;

/**
 * Wrapper for the BEPLegSpec class to allow its usage in the BEP TemplateManager
 * 
 */
public class TemplateLeg
{
  public final static String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2006";
  
  /**
   * Owner template; its active state makes this leg read-only.
   */
  private final BEPTemplate template;
  private final Tradable tradable;

  private Integer volumeRatio;
  private Double priceRatio;
  private Boolean usesImplied;
	private AbstractTradable2 traderAccount;

  /**
   * Starts true and every setter sets it again; nothing here clears it.
   */
  private boolean dirty = true;

  
  /**
   * Constructor used when a leg is added; both ratios start at 1 and implied prices are off.
   * @param owner the strategy the new leg belongs to
   * @param leg the selected tradable
   */
  public TemplateLeg (BEPTemplate owner, Tradable leg)
  {
    this.template = owner;
    this.tradable = leg;
    
    this.volumeRatio = 1;
    this.priceRatio = 1.0d;
    this.usesImplied = false;
  }

  
  /**
   * Constructor to be used in reconstructing a leg from the spec the BEPStrategy is initialized with.
   * @param owner the template the leg belongs to
   * @param leg the spec the leg's values are read from
   */
  public TemplateLeg (BEPTemplate owner, BEPLegSpec leg)
  {
    this.template = owner;
    this.tradable = leg.getTradable();
    
    // A spec whose tradable cannot be resolved is rejected, because display name and duplicate
    // checks dereference it.
    if (this.tradable == null)
    	throw new IllegalArgumentException("BestX leg tradable could not be found");
    
    this.volumeRatio = leg.getVolumeRatio();
    this.priceRatio = leg.getPriceRatio();
    this.usesImplied = leg.usesImplied();
    this.traderAccount = (AbstractTradable2) leg.getTraderAccount();
  }
  
  
  public boolean isReadOnly()
  {
    return template.isActive();
  }
  
  
  
  public Tradable getTradable()
  {
    return tradable;
  }
  
  
	public String getDisplayName() 
  {
    return tradable.getFullDisplayName();
  }
  
  public Integer getVolumeRatio()
  {
    return volumeRatio;
  }

  /**
   * No range check here, unlike the price ratio; null is accepted.
   */
  public void setVolumeRatio(final Integer volumeRatio)
  {
  	this.volumeRatio = volumeRatio;
    
    dirty = true;
  }

  
  
  public Double getPriceRatio()
  {
    return priceRatio;
  }

  /**
   * Null clears the ratio; otherwise it must lie in 0.01 to 100000.0 inclusive, e.g. 0.005 throws
   * and 0.01 passes.
   */
  public void setPriceRatio(Double priceRatio) throws IllegalArgumentException
  {
    if (priceRatio != null)
    {
      if (priceRatio > 100000.0)
      {
        throw new IllegalArgumentException("Bad Price Ratio " + priceRatio);
      }
      if (priceRatio < 0.01)
      {
        throw new IllegalArgumentException("Bad Price Ratio " + priceRatio);
      }
    }

    this.priceRatio = priceRatio;
    dirty = true;
  }

  
  
  public Boolean getUsesImplied()
  {
    return usesImplied;
  }

  public void setUsesImplied(Boolean usesImplied)
  {
    this.usesImplied = usesImplied;
    dirty = true;
  }

  
  
  public AbstractTradable2 getTraderAccount()
  {
    return traderAccount;
  }

  public void setTraderAccount(final AbstractTradable2 aTrader)
  {
    this.traderAccount = aTrader;
    dirty = true;
  }

  
  /**
   * Builds a fresh spec from current values each call; a null ratio or implied flag gives the spec's default.
   */
  public BEPLegSpec toLegSpec()
  {
    return new TemplateLegSpec(tradable, usesImplied == null ? BEPLegSpec.DEFAULT_IMPLIED_PRICE : usesImplied,
        priceRatio == null ? BEPLegSpec.DEFAULT_PRICE_RATIO : priceRatio,
        volumeRatio == null ? BEPLegSpec.DEFAULT_VOLUME_RATIO : volumeRatio, traderAccount);
  }

  
  
  public String toString()
  {
    // The trader account is not part of this text.
    StringBuffer sb = new StringBuffer("TemplateLeg {");
    sb.append("   contract:").append(getDisplayName());
    sb.append("\n   impliedPrices:").append(usesImplied);
    sb.append("\n   priceRatio:").append(priceRatio);
    sb.append("\n   tradable:").append(tradable);
    sb.append("\n   volumeRatio:").append(volumeRatio).append(" }");
    
    return sb.toString();
  }
}
