package com.peltalor.core.bep.price;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.BepLegStrategy;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Price;

import java.util.List;

/**
 * The calculator issues a callback to this callback to get the data needed to do computations.
 */
public interface PriceCallback {
	
	/** Best Price Error */
	public static final double EPSILON = 1E-8;

	/**
	 * Get the specification for this BEP.
	 * @return the spec for this BEP
	 */
	public BEPSpec getSpec();

	/**
	 * @return whether or not this calculator should query for the full book.
	 */
	public boolean usesFullDepth();

	/**
	 * Gets the strategy.
	 * @return the strategy
	 */
	public ConfigurableStrategy getStrategy();

	/**
	 * Gets the legs.
	 * @return the legs
	 */
	public List<BepLegStrategy> getLegs();

	/**
	 * Create a price for the strategy.
	 * @return the newly created price
	 */
	public Price createPrice(int volume, double price, boolean isFirm, boolean isBid);
	
	/**
	 * Indicate to the BEP that prices were updated
	 */
	public void pricesUpdated(int changeFlags);
}
