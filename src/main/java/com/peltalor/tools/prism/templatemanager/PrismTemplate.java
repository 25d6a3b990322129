package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Market;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PricingValue;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.api.exchange.TradableRules;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Data object used to wrap a PrismSpecification, and also hold a reference to the actual
 * Prism Strategy it is linked to (if any).
 *
 */
public class PrismTemplate {
    
    /**
     * Per-instance logger; only used to report tradables whose tick size and decimals cannot form
     * a PricingValue.
     */
    private Logger logger = Logger.getLogger(PrismTemplate.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private PrismStrategy strategy;
    private String group;
    private String name;
    private PricingValue pricingValue;
    private Integer hotZoneSize;
    private Color colour;
    private Integer depthLevel;
    private Boolean settlementUsed;
    private final List<TemplateLeg> legs = new ArrayList<TemplateLeg>();
    private Boolean shadowOnFill = false;
    private Boolean illiquidManagement = false;
    private Boolean enabled = true;
    private PrismTemplateStatus status = PrismTemplateStatus.ACTIVE;
	
    
    /**
     * Lifecycle of the strategy behind a template. New templates start as ACTIVE unless setStatus
     * changes them.
     */
    public enum PrismTemplateStatus {
    	ACTIVE,CREATE_PENDING, DELETE_PENDING, CREATE_REJECTED;
    }
    
    
    /**
     * Create a new PrismTemplate with the given name (unique).
     * 
     * @param s The name of the Prism Template.
     * @throws NullPointerException when the given s is null.
     */
    public PrismTemplate(String s) {
    	initialize(s);
    }
    
    /**
     * Create a new PrismTemplate based on the given PrismSpecification and the specified name.
     * 
     * @param prismSpecification
     * @param name
     */
    public PrismTemplate(PrismSpecification prismSpecification, String name) {
    	// A null specification falls back to the defaults from initialize, so a null name then
    	// throws NullPointerException.
    	if (prismSpecification != null) {
			group = prismSpecification.getGroup();
			this.name = name;
			pricingValue = prismSpecification.getPricingValue();
			hotZoneSize = prismSpecification.getHotZoneSize();
			colour = prismSpecification.getColour();
			depthLevel = prismSpecification.getDepthLevel();
			settlementUsed = prismSpecification.isSettlementUsed();
			shadowOnFill = prismSpecification.getShadowOnFill();
			illiquidManagement = prismSpecification.getIlliquidManagement();
			// Principal legs are added before shadow legs, but the sort by leg number below
			// decides the final order.
			for (Object leg : prismSpecification.getPrincipalLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			for (Object leg : prismSpecification.getShadowLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			// The sort is stable, so legs with equal leg numbers keep principal-before-shadow
			// order.
			Collections.sort(legs, new TemplateComparator());
    	} else {
    		initialize(name);
    	}
    }
    
    /**
     * Creates a copy of the specified PrismTemplate, without a name.
     * 
     * @param prismTemplate The PrismTemplate to copy.
     */
    public PrismTemplate(PrismTemplate prismTemplate) {
    	// The copy goes through toSpecification, which renumbers the source's legs 0..n-1 as a
    	// side effect. The group is kept but the name is dropped, and the copy has no linked
    	// strategy.
    	this(prismTemplate.toSpecification(), null);
    }
    
    
    /**
     * Create a new PrismTemplate based on the given Prism strategy, which
     * is also linked to this template.
     * 
     * @param tradable The Prism strategy to create a template for.
     */
    public PrismTemplate(
    		PrismStrategy tradable) {

    	// The strategy is stored even when null, so hasStrategy reflects the argument.
    	strategy = tradable;
    	if (tradable != null) {
			Market market = tradable.getCommodity2();
			if (market != null) {
				group = market.getName();
			}
			name = tradable.getName();
			pricingValue = tradable.getPricingValue();
			hotZoneSize = tradable.getHotZoneSize();
			colour = tradable.getColour();
			depthLevel = tradable.getDepthLevel();
			settlementUsed = tradable.isSettlementUsed();
			shadowOnFill = tradable.getShadowOnFill();
			illiquidManagement = tradable.getIlliquidManagement();
			for (Object leg : tradable.getPrincipalLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			for (Object leg : tradable.getShadowLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			Collections.sort(legs, new TemplateComparator());
    	} else {
    		// With no tradable, the name becomes the literal text "null" and the defaults apply.
    		initialize("null");
    	}
    }


    /**
     * Checks if this PrismTemplate has any settings that are in violation of the rules.
     * 
     * @return A String containing error messages if non-valid, otherwise null.
     */
    public final String validate() {
    	String result = null;  // return code...
    	
    	// Names over 50 characters are rejected. The message shows only the first 18 characters
    	// plus "...".
    	if (name.length() > 50) {
    		result = MessageFormat.format(bundle.getString("PrismTemplateErrorNameTooLong"), name.substring(0, 18) + "...");
    		return result;
    	}

    	// Uniqueness is checked only for unlinked templates, because a linked template's name
    	// already belongs to a strategy in the list. Exchange manager 4 is the one whose tradables
    	// are compared.
    	if (!hasStrategy()) {
    		// Only validate name when no Strategy is associated with it (= is new)
    		// Force name to be unique
    		SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4); 
    		if (prismManager != null) {
    			ListModel managerTradables = prismManager.getTradables();
    			if (managerTradables != null) {
	    			for (int i = 0; i < managerTradables.getSize(); i++) {
	    				Tradable tradable = (Tradable) managerTradables.getElementAt(i);
	    				if (tradable != null && tradable.getName().equals(name)) {
		    				// Disallow
		    	    		result = bundle.getString("PrismTemplateErrorNonUniqueName");
		    	    		return result;
	    				}
	    			}
    			}
    		}
    	}
    	
    	// Check the name...
    	for (int index = 0; index < name.length(); index++) {
    		char c = name.charAt(index);
    		if (!(Character.isLetterOrDigit(c) || Character.isWhitespace(c) || c == '(' || c == ')') ) {
        		result = MessageFormat.format(bundle.getString("PrismTemplateErrorNameBadChars"), name);
    			return result;
    		}
    	}
    	
    	
    	// Check the legs...
    	if (legs.size() < 2) {
    		result = bundle.getString("PrismTemplateErrorLessThanTwoLegs");
    		return result;
    	}
    	int principalCount = 0;
    	for (TemplateLeg leg : legs) {
    		if (Boolean.TRUE.equals(leg.getPrincipal())) { 
    			principalCount++;
    		}
    	}
		// Exactly one or two principal legs are accepted. Zero gives its own message, and three or
		// more fall to default.
		switch (principalCount) {
			case 0:
	    		result = bundle.getString("PrismTemplateErrorNotOnePrincipal");
	    		return result;
	    	default:
	    		result = bundle.getString("PrismTemplateErrorTooManyPrincipals");
	    		return result;
			case 1:
			case 2:
		        // Validate hotzone sizes...
				Integer hotZoneSize = getHotZoneSize();
		        for (TemplateLeg leg : legs) {
	        	    Integer hotZoneRecalc = leg.getHotZoneRecalc();
	        	    // This check has no effect and never sets a result.
	        	    if (hotZoneRecalc == null || hotZoneSize == 0 && hotZoneRecalc == 1) {
	        	    }
	        	}
	    		// Check if either shadow-on-fill or a BEP is involved...
	    		boolean bep = false;
	        	for (TemplateLeg leg : legs) {
		        	// A principal leg on a ConfigurableStrategy tradable cannot be combined with
		        	// shadow-on-fill. A null principal flag here would throw on unboxing.
		        	if (leg.getTradable() instanceof ConfigurableStrategy && leg.getPrincipal()) {
		        		// Only for Principal legs do we check this
		        		bep = true;
		        	}
	        	}
	        	if (bep && shadowOnFill) {
	        		result = bundle.getString("PrismTemplateErrorNoBEPandShadowOnFill");
	        		return result;
	        	}
	        	// Reaching here with no error returns null, which means valid.
	        	return result;
		}
    }
    
    /**
     * Copy the settings contained in this template to the underlying strategy.
     */
    public void pushToStrategy() {
    	// Unlinked templates have nothing to push.
    	if (strategy == null) {
    		return;  // nothing to do...
    	}
	    if (!(strategy.getColour().equals(colour))) {
	    	strategy.setColour(colour);
	    }
	    // This compares Integer references, so equal values outside the boxed cache still trigger
	    // the setter. The only effect is a redundant write.
	    if (strategy.getDepthLevel() != depthLevel) {
	    	strategy.setDepthLevel(depthLevel);
	    }
	    if (strategy.getHotZoneSize() != hotZoneSize) {
	    	strategy.setHotZoneSize(hotZoneSize);
	    }
	    // Shadow-on-fill and illiquid management are written unconditionally, unlike the fields
	    // above.
	    strategy.setShadowOnFill(shadowOnFill);
	    strategy.setIlliquidManagement(illiquidManagement);
    	for (TemplateLeg leg : legs) {
	    	// Each leg's tradable must already be a leg of the strategy; a null result would throw
	    	// below.
	    	PrismStrategyLeg strategyLeg = strategy.getLeg(leg.getTradable());
			if (leg.getHotZoneRecalc() != null) {
				if (strategyLeg.getHotZoneRecalc() != leg.getHotZoneRecalc()) {
					strategyLeg.setHotZoneRecalc(leg.getHotZoneRecalc());
				}
			} else if (strategyLeg.getHotZoneRecalc() != 1) {
				strategyLeg.setHotZoneRecalc(1);
			}
			if (leg.getColdZoneRecalc() != null) {
				if (strategyLeg.getColdZoneRecalc() != leg.getColdZoneRecalc()) {
					strategyLeg.setColdZoneRecalc(leg.getColdZoneRecalc());
				}
			} else if (strategyLeg.getColdZoneRecalc() != 1) {
				strategyLeg.setColdZoneRecalc(1);
			}
			if (leg.getVolumeProtection() != null) {
				if (strategyLeg.getVolumeProtection() != leg.getVolumeProtection()) {
					strategyLeg.setVolumeProtection(leg.getVolumeProtection());
				}
			} else if (strategyLeg.getVolumeProtection() != 0) {
				strategyLeg.setVolumeProtection(0);
			}
			if (leg.getOffsetTicks() != null) {
				if (strategyLeg.getOffsetTicks() != leg.getOffsetTicks()) {
					strategyLeg.setOffsetTicks(leg.getOffsetTicks());
				}
			} else if (strategyLeg.getOffsetTicks() != 0) {
				strategyLeg.setOffsetTicks(0);
			}
			if (leg.getTraderAccount() != strategyLeg.getTraderAccount()) {
				strategyLeg.setTraderAccount(leg.getTraderAccount());
			}
			if (strategyLeg.getOrderType() != leg.getOrderTypeCode()) {
				strategyLeg.setOrderType(leg.getOrderTypeCode());
			}
    	}
    	// The audit records the strategy's specification after all updates have been applied.
    	Audit.logMessages(strategy.getExchangeCode(), strategy.getFullDisplayName(), "Prism Strategy update:\n" + strategy.getCopyOfSpecification().getXMLString());
    }
    
    /**
     * Defaults for a template not built from a spec or strategy: hot zone 5, blue, depth 5, no
     * settlement. Group stays null and there are no legs.
     */
    private void initialize(String s) {
    	if (s == null) {
    		throw new NullPointerException("Attempt to initialize a PrismTemplate with a 'null' name");
    	}
		name = s;
		hotZoneSize = 5;
		colour = Color.BLUE;
		depthLevel = 5;
		settlementUsed = false;
		pricingValue = PricingValue.PRICINGVALUE_DEFAULT;
    }
    
    /**
     * Converts this PrismTemplate to a PrismSpecification.
     * 
     * @return A PrismSpecification representing an equal set of instructions.
     */
    public PrismSpecification toSpecification() {
    	// The user comes from the current session, so this needs a live SessionContext.
    	PrismSpecification ps = new PrismSpecification();
		ps.setUser(SessionContext.getSessionContext().getSession().getUserName2());    	
		ps.setGroup(group);
    	ps.setName(name);
    	ps.setPricingValue(pricingValue);
    	ps.setHotZoneSize(hotZoneSize);
    	ps.setColour(colour);
    	ps.setDepthLevel(depthLevel);
    	ps.setIsSettlementUsed(settlementUsed);
    	ps.setShadowOnFill(shadowOnFill);
    	ps.setIlliquidManagement(illiquidManagement);
    	List<TemplateLeg> legs = getLegs();
    	for (int i = 0; i < legs.size(); i++) {
			TemplateLeg leg = legs.get(i);
			// This renumbers the live legs in place to their list positions. The list is shared,
			// so this changes this template's own legs.
			leg.setLegNumber(i);
    		if (leg.getPrincipal()) {
    			ps.addPrincipalLeg(leg.toPrismLeg());
    		} else {
    			ps.addShadowLeg(leg.toPrismLeg());
    		}
		}
    	return ps;
    }
    

	/**
	 * Checks if a Prism Strategy was passed for this template.
	 * 
	 * @return True if we have a PrismStrategy associated with the template.
	 */
	public boolean hasStrategy() {
		return strategy != null;
	}

	/**
	 * Checks if a Prism Strategy created from this template can be removed 
	 * from its exchange.
	 *  
	 * @return False if this Strategy cannot be removed, otherwise true.
	 */
	public boolean isRemovable() {
		boolean result = true;
		// With no TradableRules manager or no strategy, the answer defaults to removable.
		SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4); 
		if (prismManager instanceof TradableRules) {
			if (strategy != null) {
				result = ((TradableRules) prismManager).isRemovable(strategy);
			}
		}
		return result;
	}

	/**
	 * Check if this PrismTemplate is read-only, meaning the underlying strategy can't
	 * be updated.
	 * 
	 * @return True if we have a strategy, and we can't update it.
	 */
	public boolean isReadOnly() {
		// A linked strategy counts as read-only unless a TradableRules manager says it is
		// modifiable. Unlinked templates are never read-only.
		boolean result = strategy != null;
		SyntheticExchangeManager prismManager = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4); 
		if (prismManager instanceof TradableRules) {
			if (strategy != null) {
				result = !((TradableRules) prismManager).isModifiable(strategy);
			}
		}
		return result;
	}
	
	/**
	 * Getter for the strategy.
	 * 
	 * @return Returns the strategy.
	 */
	public PrismStrategy getStrategy() {
		return strategy;
	}
	
	/**
	 * Setter for the strategy.
	 * 
	 * @param tradable The PrismStrategy to set.
	 */
	public void setStrategy(PrismStrategy tradable) {
		// Linking a strategy overwrites the name, settings and legs from its specification. Group
		// is left untouched.
		strategy = tradable;
		if (strategy != null) {
			PrismSpecification ps = tradable.getCopyOfSpecification();
			name = ps.getName();
			pricingValue = ps.getPricingValue(); 
			hotZoneSize = ps.getHotZoneSize();
			colour = ps.getColour();
			depthLevel = ps.getDepthLevel();
			shadowOnFill = ps.getShadowOnFill();
			settlementUsed = ps.isSettlementUsed();
			illiquidManagement = ps.getIlliquidManagement();

			// Legs are rebuilt from scratch so that stale legs do not survive relinking.
			legs.clear();
			for (Object leg : ps.getPrincipalLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			for (Object leg : ps.getShadowLegs()) {
				legs.add(new TemplateLeg(this, (PrismStrategyLeg) leg));
			}
			Collections.sort(legs, new TemplateComparator());
		}
	}

	
	/**
	 * Getter for the group.
	 * 
	 * @return Returns the group.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Setter for the group.
	 * 
	 * @param newGroup The group to set.
	 */
	public void setGroup(String newGroup) {
		group = newGroup;
	}
	
	/**
	 * Getter for the name.
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Setter for the name.
	 * 
	 * @param string The name to set.
	 */
	public void setName(String string) {
		name = string;
	}


	/**
	 * Gets the number of legs of this template.
	 * 
	 * @return The number of legs.
	 */
	public Integer getLegCount() {
		return legs.size();
	}
	
	
	/**
	 * Getter for the pricingValue.
	 * 
	 * @return Returns the pricingValue.
	 */
	public PricingValue getPricingValue() {
		return pricingValue;
	}
	
	/**
	 * Setter for the pricingValue.
	 * 
	 * @param value The pricingValue to set.
	 */
	public void setPricingValue(PricingValue value) {
		pricingValue = value;
	}
	
	/**
	 * Getter for the hotZoneSize.
	 * 
	 * @return Returns the hotZoneSize.
	 */
	public Integer getHotZoneSize() {
		return hotZoneSize;
	}
	
	/**
	 * Setter for the hotZoneSize.
	 * 
	 * @param integer The hotZoneSize to set.
	 */
	public void setHotZoneSize(Integer integer) {
		hotZoneSize = integer;
	}
	
	/**
	 * Getter for the colour.
	 * 
	 * @return Returns the colour.
	 */
	public Color getColour() {
		return colour;
	}
	
	/**
	 * Setter for the colour.
	 * 
	 * @param colour The colour to set.
	 */
	public void setColour(Color colour) {
		this.colour = colour;
	}
	
	/**
	 * Getter for the depthLevel.
	 * 
	 * @return Returns the depthLevel.
	 */
	public Integer getDepthLevel() {
		return depthLevel;
	}
	
	/**
	 * Setter for the depthLevel.
	 * 
	 * @param integer The depthLevel to set.
	 */
	public void setDepthLevel(Integer integer) {
		depthLevel = integer;
	}
	
	/**
	 * Getter for the settlementUsed.
	 * 
	 * @return Returns the settlementUsed.
	 */
	public Boolean getSettlementUsed() {
		return settlementUsed;
	}
	
	/**
	 * Setter for the settlementUsed.
	 * 
	 * @param pricesUsed The settlementUsed to set.
	 */
	public void setSettlementUsed(Boolean pricesUsed) {
		this.settlementUsed = pricesUsed;
	}

	/**
	 * Adds the given TemplateLeg to this PrismTemplate, unless a leg for the
	 * same tradable is already present.
	 * 
	 * @param leg The TemplateLeg to add.
	 */
	public void addLeg(TemplateLeg leg) {
		// Duplicates are detected by tradable equality. A rejected leg is silently dropped.
		boolean found = false;
		Tradable tradable = leg.getTradable();
		for (TemplateLeg templateLeg : legs) {
			if (templateLeg.getTradable().equals(tradable)) {
				found = true;
			}
		}
		if (!found) {
			legs.add(leg);
		}
	}

	/**
	 * Removes the given TemplateLeg from this PrismTemplate.
	 * 
	 * @param leg The TemplateLeg to remove.
	 */
	public void removeLeg(TemplateLeg leg) {
		legs.remove(leg);
	}

	/**
	 * @return Returns the legs.
	 */
	public List<TemplateLeg> getLegs() {
		// This returns the live list, so callers' changes alter the template directly.
		return legs;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		String s = "PrismTemplate {\n";
		s += "   name:" + name + "\n";
		s += "   pricing:" + pricingValue + "\n";
		s += "   color:" + colour + "\n";
		s += "   depthLevel:" + depthLevel + "\n";
		s += "   hotZoneSize:" + hotZoneSize + "\n";
		s += "   settlementPrices:" + settlementUsed + "\n";
		s += "   prismStrategy:" + strategy + "\n";
		s += "   legs:" + legs + " }";
		return s;
	} // toString()
	
	/**
	 * Checks if this PrismTemplate has the shadow-on-fill feature enabled.
	 * 
	 * @return True if shadow-on-fill is enabled.
	 */
	public boolean isShadowOnFill() {
		return shadowOnFill;
	}

	/**
	 * Sets the shadow-on-fill feature for this PrismTemplate.
	 * 
	 * @param shadowOnFill true if shadow-on-fill is to be used, otherwise false.
	 */
	public void setShadowOnFill(boolean shadowOnFill) {
		this.shadowOnFill = shadowOnFill;
	}

	/**
	 * Checks if this PrismTemplate has the illiquid management feature enabled.
	 * 
	 * @return True if illiquid management is enabled.
	 */
	public boolean isIlliquidManagement() {
		return illiquidManagement;
	}

	/**
	 * Sets the illiquid management feature for this PrismTemplate.
	 * 
	 * As a result of this, all Legs will have their hotZoneRecalc value
	 * set to 0.
	 * 
	 * @param illiquidManagement true if illiquid management is to be used, otherwise false.
	 */
	public void setIlliquidManagement(boolean illiquidManagement) {
		this.illiquidManagement = illiquidManagement;
		// Every leg's hot-zone recalc is set to 0 whether the flag is being switched on or off.
		for (TemplateLeg leg : legs) {
			leg.setHotZoneRecalc(0);
		}
	}
	
	/**
	 * Returns the status of the strategy.
	 * 
	 * This indicates the state of the strategy (active, pending or rejected).
	 * 
	 * @return status of the strategy
	 * 
	 */
	public PrismTemplateStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status of the strategy.
	 * 
	 * @param status status of the strategy
	 */
	public void setStatus(PrismTemplateStatus status) {
		this.status = status;
	}	
	
	
	
	//----------------------------------------------------------------------------------------
	@Override
	public boolean equals (Object o){
		// Equality uses group and name only; legs and settings are ignored. hashCode is not
		// overridden, so these objects do not behave reliably in hash-based collections.
		if (o instanceof PrismTemplate && o != null) {
			PrismTemplate pt = (PrismTemplate) o;
			
			// Templates are equal when both group and name match.
			if (this.getGroup() == null && pt.getGroup() != null) {
				return false;
			} else if (this.getGroup() != null) {
				if (!this.getGroup().equals(pt.getGroup())) {
					return false;
				}
			}
			// Two null names are equal. A null name on this side against a non-null name is not.
			if (this.getName() == null && pt.getName() == null) {
				return true;
			} else if (this.getName() != null && this.getName().equals(pt.getName())) {
				return true;
			}
			
		}
		return false;
	}

    /**
     * Get a list of all available tick sizes.
     * 
     * This is the pricing value of each leg's tradable, combined with the
     * predefined pricing values, sorted.
     * 
     * @return A List<PricingValue> containing all available tick sizes.
     */
    public ArrayList<PricingValue> getAvailableTickSizes() {
        List<TemplateLeg> legs  = this.getLegs();
        ArrayList<PricingValue> pricingValues = new ArrayList<PricingValue>();
        for (int i = 0; i < legs.size(); i++) {
            TemplateLeg leg = legs.get(i);
            int decimals = leg.getTradable().getPriceDecimals();
            double tickSize = leg.getTradable().getCommodity();
            try {
            	// Leg-derived values are de-duplicated among themselves only. Predefined values
            	// added next may repeat them.
            	PricingValue pv = PricingValue.getPricingValue(tickSize, decimals);
                if (pv != null) {
                    if (!pricingValues.contains(pv)) {
                        pricingValues.add(pv);
                    }
                }
            } catch (IllegalArgumentException e) {
                logger.error("Invalid ticks or ticksize combination for " + leg.getTradable().getFullDisplayName(), e);
            }
        }
        // Add the predefined pricing values
        pricingValues.addAll(PricingValue.getPricingValueDefaults());
        
        // This relies on PricingValue being Comparable.
        Collections.sort(pricingValues);
        return pricingValues;
    }

	//--------------------------------------------------------------------------------------

	private static class TemplateComparator implements Comparator<TemplateLeg> {

		@Override
		public int compare(TemplateLeg leg1, TemplateLeg leg2) {
			// Ascending by leg number. This is the order toSpecification later turns into
			// positions.
			return leg1.getLegNumber() < leg2.getLegNumber() ? -1 : leg1.getLegNumber() > leg2.getLegNumber() ? 1 : 0;
		}
	}
} // PrismTemplate
