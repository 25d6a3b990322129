package com.peltalor.api;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The simple object containing the prism strategy and leg objects.
 */
public interface  PrismStrategy extends Strategy {

	/**
	 * Name of the event fired when the prism colour changes.
	 */
	public static final String COLOUR_EVENT = "COLOUR_CHANGE_EVENT";
	
	/**
	 * Format string for the prism leg code 
	 */
	public static final String CODE_FORMAT = "%s/%s/%s";
	
	String getName();
	
	String getGroup();
	
	int getNumberOfLegs();
	
	/**
	 * Returns the pricing value associated with this strategy.
	 */
	PricingValue getPricingValue();
	
	/**
	 * Returns the width of the hotzone, in ticks.
	 */
	int getHotZoneSize();
	
	void setHotZoneSize(int size);
	
	/**
	 * Returns the theme colour for prism.
	 */
	Color getColour();
	
	/**
	 * Changes the colour for prism.
	 */
	void setColour(Color colour);
	
	/**
	 * Returns a value representing the depth level of this strategy.
	 */
	int getDepthLevel();
	
	void setDepthLevel(final int level);
	
	/**
	 * Returns true if settlement is used, or false otherwise.
	 */
	boolean isSettlementUsed();
	
	/**
	 * Get all of the principal legs created.
	 */
	ArrayList<PrismStrategyLeg> getPrincipalLegs();
	
	/**
	 * Get all of the shadow legs added as part of the strategy.
	 */
	ArrayList<PrismStrategyLeg> getShadowLegs();
	
	/**
	 * Gets the PrismStrategyLeg for the corresponding Tradable. Returns 
	 * null if a PrismStrategyLeg cannot be found the PrismStrategyLeg attached to the 
	 * specified Tradable.
	 */
	PrismStrategyLeg getLeg(Tradable tradable);

	/**
	 * 
	 * @return the leg at supplied index or null if index is out of bounds
	 */
	PrismStrategyLeg getLeg(int index);
	
	/**
	 * Gives a copy of the specification rather than the one held by the strategy.
	 */
	PrismSpecification getCopyOfSpecification();
	
	boolean getShadowOnFill();
	
	void setShadowOnFill(boolean sof);

	boolean getIlliquidManagement();
	
	void setIlliquidManagement(boolean illiquidManagement);
	
	boolean isPublic();
	
	void setPublic(boolean isPublic);
	
	boolean areThereWorkingOrders();

}
