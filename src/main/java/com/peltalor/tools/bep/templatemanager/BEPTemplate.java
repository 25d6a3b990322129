/*
 * Editable model of a BEP strategy for the template manager: name, tick size, color, depth and a
 * list of TemplateLeg objects, optionally tied to a live ConfigurableStrategy. Templates are built
 * from defaults, from a BEPSpec, by copying another template, or from a strategy's flushed spec,
 * and toSpec turns the current values back into a BEPStrategySpec. getName checks these values and
 * returns a localized error message. isActive and isModified ask the session's exchange manager
 * about the linked strategy.
 */
package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.BEPSpec.TickSize;
import com.peltalor.api.Tradable;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.synthtemplates.StrategyTemplate;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Wrapper for a BEP strategy to allow its usage in the BEP TemplateManager
 * 
 */
public class BEPTemplate implements StrategyTemplate
{
  public final static String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2006";
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  
  private String name;
  private TickSize pricing;
  private Color color;
  private Integer depth;
  private final List<TemplateLeg> legs = new ArrayList<TemplateLeg>();
  private ConfigurableStrategy bepStrategy;
  
  
  
  
  /**
   * Starts with no legs and takes color, depth and pricing from BEPSpec.DEFAULT; a null name is
   * refused at once.
   */
  public BEPTemplate(final String n)
  {
    if (n == null)
      throw new NullPointerException("Attempt to initialize a BEPTemplate with a 'null' name");
    
    this.name = n;

    this.color = BEPSpec.DEFAULT.getColor();
    this.depth = BEPSpec.DEFAULT.getDepth();
    this.pricing = BEPSpec.DEFAULT.getPricing();
  }
  
  
  public BEPTemplate(final BEPSpec s)
  {
    // A null spec leaves every field null and the leg list empty.
    if (s != null)
    {
      this.name = s.getName();

      this.pricing = s.getPricing();

      this.color = s.getColor();

      this.depth = s.getDepth();

			for (final BEPLegSpec leg : s.getLegsSpec())
			{
				legs.add(new TemplateLeg(this, leg));
			}
    }
  }
  
  
  
  
  public BEPTemplate(final BEPTemplate aTemplate)
  {
    // Goes through a spec, so the copy gets new TemplateLeg objects owned by itself; the linked
    // strategy is not copied.
    this(aTemplate.toSpec());
  }

  
  public BEPTemplate(ConfigurableStrategy s)
  {
    this(s.flush());
    
    this.bepStrategy = s; 
  }

	/**
	 * @return an error message describing why the template is invalid, or null if it is valid
	 */
	public final String getName()
	{
		// Checks run in order and the first failure wins. A name over 50 characters reports its
		// first 18 plus "...". Next, any character other than a letter, digit, whitespace or
		// parenthesis fails, so "Spread-1" fails on the hyphen.
		if (name.length() > 50)
    	return MessageFormat.format(bundle.getString("BEPTemplateErrorNameTooLong"), name.substring(0, 18) + "...");
	 	else 
	 	{
	 		for (int i = 0; i < name.length(); i++)
	 		{
	 			char c = name.charAt(i);
	 			if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c) && c != '(' && c != ')')
	 				return MessageFormat.format(bundle.getString("BEPTemplateErrorNameBadChars"), name);
	 		}
	 	}
    	
    if (legs.size() < 2)
    {
      return MessageFormat.format(bundle.getString("BEPTemplateErrorLessThanTwoLegs"), 2);
    }
    else
    {
    	int withTrader = 0;
    	for (TemplateLeg l : legs)
    	{
    		if (l.getTraderAccount() != null) 
    			withTrader++;
    	}
    	
    	// Trader accounts must be set on all legs or on none: with three legs and one account,
    	// withTrader is 1, which is neither 0 nor 3, so an error is returned.
    	if (withTrader != legs.size() && withTrader != 0)
    		return MessageFormat.format(bundle.getString("BEPTemplateErrorAllOrNoLegs"), 0);
    }
    
    return null;
  }
  
  
  public BEPSpec toSpec()
  {
  	 List<BEPLegSpec> legSpecs = new ArrayList<BEPLegSpec>();
		for( final TemplateLeg leg : getLegs() )
    {
      legSpecs.add(leg.toLegSpec());
    }
    
    return new BEPStrategySpec(name, color, depth, pricing, legSpecs);
  }

  public boolean isActive()
  {
    // Active only when linked to a strategy that the exchange manager does not report as
    // modifiable; TemplateLeg.isReadOnly relies on this.
    return bepStrategy != null && !((StrategyExchangeManager) SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(22)).isModifiable(bepStrategy);
  }

  
  public boolean isModified()
  {
  	// An unlinked template always counts as modified.
  	return bepStrategy == null || 
  		((StrategyExchangeManager) SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(22)).isRemovable(bepStrategy);
	}
  
  
  public ConfigurableStrategy getBepStrategy()
  {
    return bepStrategy;
  }

  
  public void setBepStrategy(ConfigurableStrategy s)
  {
    this.bepStrategy = s;

    BEPSpec spec = s.flush();
    
    this.name = spec.getName();
		this.pricing = spec.getPricing();
    this.color = spec.getColor();
    this.depth = spec.getDepth();

    // The old legs are dropped and rebuilt from the flushed spec, so TemplateLeg objects held
    // elsewhere are no longer in this template's list.
    legs.clear();

    for( final BEPLegSpec leg : spec.getLegsSpec() )
    {
      legs.add(new TemplateLeg(this, leg));
    }
  }
  
  

  
  

  public String getTemplateName()
  {
   return name; 
  }


	
	public void setName(String name) 
	{
		this.name = name;
	}

  public Integer getLegCount()
  {
    return legs.size();
  }

  
  public TickSize getPricing()
  {
    return pricing;
  }

  
  public void setPricing( TickSize p )
  {
    this.pricing = p;
  }

  
  public Color getColor()
  {
    return color;
  }

  
  public void setColor(Color anRGB)
  {
    this.color = anRGB;
  }

  
  public Integer getDepth()
  {
    return depth;
  }

  
  public void setDepth(Integer d)
  {
    this.depth = d;
  }

  
  public void addLeg(TemplateLeg l)
  {
    boolean chk = false;

    Tradable chkTrd = l.getTradable();

    for (final TemplateLeg leg : legs )
    {
      // A leg whose tradable equals one already present is silently ignored, so addLeg never puts
      // the same tradable in twice.
      if (leg.getTradable().equals(chkTrd))
      {
        chk = true;
      }
    }

    if (!chk)
    {
      legs.add(l);
    }
  }

  public void removeLeg(TemplateLeg l)
  {
    legs.remove(l); 
  }

  public List<TemplateLeg> getLegs()
  {
    // Returns the live list, so changes made by callers alter this template directly.
    return legs;
  }
  
  


  
  public String toString()
  {
    StringBuffer sb = new StringBuffer("BEPTemplate {\n");

    sb.append("   name:").append(name);
    sb.append("\n   pricing:").append(pricing);
    sb.append("\n   color:").append(color);
    sb.append("\n   depthLevel:").append(depth);
    sb.append("\n   bepStrategy:").append(bepStrategy);
    sb.append("\n   legs:").append(legs).append(" }");

    return sb.toString();
  }
}
