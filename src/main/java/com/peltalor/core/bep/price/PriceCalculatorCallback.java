package com.peltalor.core.bep.price;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.BEPStrategy;
import com.peltalor.api.BEPStrategyLeg;
import com.peltalor.api.Price;

import java.util.List;

/**
 * This interface defines the callback to be used by price calculators.
 * <p>
 * It is necessary so that the calculators may be used outside client classes.
 * </p>
 *
 */
public interface PriceCalculatorCallback {

	/** Price rounding epsilon. Prices closer than this value will be coalesced. */
	double EPSILON = 1E-8;

	/**
	 * Call back into the user to get the BEP spec.
	 *
	 * @return The BEP spec for the strategy.
	 */
	BEPSpec getSpec();

	/**
	 * Call back into the user to find if full depth should be used.
	 *
	 * @return True if this strategy should use full depth.
	 */
	boolean usesFullDepth();

	/**
	 * Call back into the user to get the strategy.
	 *
	 * @return The strategy that this calculator works for.
	 */
	BEPStrategy getStrategy();

	/**
	 * Call back into the user to get the list of legs.
	 *
	 * @return The list of legs from the strategy.
	 */
	List<BEPStrategyLeg> getLegs();

	/**
	 * Create a non-interactive price for a strategy.
	 *
	 * @param volume The price volume.
	 * @param price The price value.
	 * @param usesImplied True if the price is implied for some of the legs.
	 * @param isBid True if it is a bid.
	 * @return The constructed Price.
	 */
	Price createPrice(int volume, double price, boolean usesImplied, boolean isBid);

	/**
	 * Called when prices are updated.
	 *
	 * @param changes Indicates what values to update.
	 */
	void pricesUpdated(int changes);

}
