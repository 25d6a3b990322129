package com.peltalor.core.bep.price;

import com.peltalor.api.BEPStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

/**
 * A class to calculate best prices for a strategy.
 * <p>
 * This class knows how to determine best prices from a BEP strategy. The normal mechanism of updating best prices is the recalculate method.
 * </p>
 * <p>
 * This class is not thread safe. It uses a PriceCalculatorCallback to decouple itself from the strategy-specific class model.
 * </p>
 *
 */
public class BestPriceCalculator {

	/** Callback provided by the user of the calculator. */
	private PriceCalculatorCallback callback;

	/** The most recently caclulated best prices. */
	private BestPrices bestPrices;

	/**
	 * Construct a new calculator.
	 *
	 * @param callback The callback defining leg data.
	 */
	public BestPriceCalculator(final PriceCalculatorCallback callback) {
		this.callback = callback;
	}

	/**
	 * Get the most recently calculated best prices.
	 * <p>
	 * This first performs a recalculation if necessary, then returns the most recently updated best prices object.
	 * </p>
	 *
	 * @return The most recently calculated best prices.
	 */
	public BestPrices getBestPrices() {
		// A null field means no calculation has run yet; after the first recalculate it is never
		// set back to null, so later calls return the cached prices until recalculate is called
		// again.
		if (bestPrices == null) {
			recalculate();
		}
		return bestPrices;
	}

	/**
	 * Recalculate the best prices.
	 *
	 * @return a bitmask showing the changed prices
	 */
	public int recalculate() {
		// A fresh result object is built on each run so the previous one can still be compared
		// against below; it replaces the field only at the end.
		BestPrices bestPrices = new BestPrices();
		long lastPriceReceivedTime = 0;

		for (BEPStrategyLeg leg : callback.getLegs()) {
			boolean usesImplied = leg.getSpec().usesImplied();
			Tradable t = leg.getSpec().getTradable();
			double priceRatio = leg.getSpec().getPriceRatio();
			int volumeRatio = leg.getSpec().getVolumeRatio();

			// best bid
			DecoratedPrice bidPrice = new DecoratedPrice();
			Price p = t.getPrice(Tradable.BID_PRICE, usesImplied);
			if (p != null) {
				p = p.getClone();	// the source price may change
			}

			setPrice(bidPrice, p, priceRatio, volumeRatio, false, true, false);
			// The highest bid across all legs wins; a leg with no bid leaves the current best
			// untouched.
			if (bidPrice.price != null && (bestPrices.bid.price == null || bestPrices.bid.price.getPrice() < bidPrice.price.getPrice())) {
				bestPrices.bid = bidPrice;
				bidPrice = null;
			}

			// best offer
			DecoratedPrice offerPrice = new DecoratedPrice();
			p = t.getPrice(Tradable.OFFER_PRICE, usesImplied);
			if (p != null) {
				p = p.getClone();	// the source price may change
			}
			setPrice(offerPrice, p, priceRatio, volumeRatio, false, false, true);
			// The lowest offer across all legs wins, the mirror of the bid rule.
			if (offerPrice.price != null && (bestPrices.offer.price == null || bestPrices.offer.price.getPrice() > offerPrice.price.getPrice())) {
				bestPrices.offer = offerPrice;
				offerPrice = null;
			}

			// last traded price
			p = t.getPrice(Tradable.LAST_PRICE, usesImplied);
			if (p != null) {
				p = p.getClone();	// the source price may change
			}
			// The last price is taken from whichever leg changed most recently; ">=" means that on
			// equal change times the later leg in the list wins.
			if (p != null && p.getChangeTime() >= lastPriceReceivedTime) {
				setPrice(bestPrices.last, p, priceRatio, volumeRatio, false, false, false);
				lastPriceReceivedTime = p.getChangeTime();
			}

			// high
			DecoratedPrice highPrice = new DecoratedPrice();
			p = t.getPrice(Tradable.HIGH_PRICE, usesImplied);
			if (p != null) {
				p = p.getClone();	// the source price may change
			}
			setPrice(highPrice, p, priceRatio, volumeRatio, false, false, false);
			// High keeps the largest value across legs and low below keeps the smallest, both
			// rounded to the nearest tick.
			if (highPrice.price != null && (bestPrices.high.price == null || bestPrices.high.price.getPrice() < highPrice.price.getPrice())) {
				bestPrices.high = highPrice;
				highPrice = null;
			}

			// low
			DecoratedPrice lowPrice = new DecoratedPrice();
			p = t.getPrice(Tradable.LOW_PRICE, usesImplied);
			if (p != null) {
				p = p.getClone();	// the source price may change
			}
			setPrice(lowPrice, p, priceRatio, volumeRatio, false, false, false);
			if (lowPrice.price != null && (bestPrices.low.price == null || bestPrices.low.price.getPrice() > lowPrice.price.getPrice())) {
				bestPrices.low = lowPrice;
				lowPrice = null;
			}
		}

		bestPrices.lastPriceChangeTime = lastPriceReceivedTime;

		int changes = 0;
		// On the first run, with no previous result, every bit is set so that listeners receive a
		// full update.
		if (this.bestPrices == null || changed(this.bestPrices.bid, bestPrices.bid)) {
			changes = changes | PriceEvent.BID_PRICE_CHANGED;
		}
		if (this.bestPrices == null || changed(this.bestPrices.offer, bestPrices.offer)) {
			changes = changes | PriceEvent.OFFER_PRICE_CHANGED;
		}
		if (this.bestPrices == null || changed(this.bestPrices.high, bestPrices.high)) {
			changes = changes | PriceEvent.HIGH_PRICE_CHANGED;
		}
		if (this.bestPrices == null || changed(this.bestPrices.low, bestPrices.low)) {
			changes = changes | PriceEvent.LOW_PRICE_CHANGED;
		}
		// The last price counts as changed when its value or volume differs or when it arrived at
		// a different time, so the same trade price repeated at a new time still reports 0x20.
		if (this.bestPrices == null || changed(this.bestPrices.last, bestPrices.last) || this.bestPrices.lastPriceChangeTime != bestPrices.lastPriceChangeTime) {
			changes = changes | PriceEvent.LAST_PRICE_CHANGED;
		} else {
			// When nothing changed, the previous last price object and its time are carried
			// forward so that callers holding the old reference see the same instance.
			bestPrices.lastPriceChangeTime = this.bestPrices.lastPriceChangeTime;
			bestPrices.last = this.bestPrices.last;
		}

		this.bestPrices = bestPrices;
		return changes;
	}

	/**
	 * Determine whether a price has changed, including both price and volume.
	 *
	 * @param price1 The first price.
	 * @param price2 The second price.
	 * @return true if either of the prices is null or their price or volume differ; false otherwise.
	 */
	private boolean changed(final DecoratedPrice price1, final DecoratedPrice price2) {
		// A missing price on either side always counts as a change, so two empty prices still set
		// their bit.
		if (price1 == null || price2 == null || price1.price == null || price2.price == null) {
			return true;
		}

		return price1.price.getPrice() != price2.price.getPrice() || price1.price.getVolume() != price2.price.getVolume();
	}

	/**
	 * Set a decorated price object based on the values of an incoming Price.
	 *
	 * Values are taken from the input arguments, validated, and adjusted to the correct volume and price ratio.
	 *
	 * @param outPrice	The decorated price object to be updated.
	 * @param inPrice	The incoming price object to be used as input.
	 * @param inPriceRatio The price ratio for this leg.
	 * @param inVolumeRatio The volume ratio for this leg.
	 * @param usesImplied Passed to the callback; whether the price uses implied prices.
	 * @param isBid Passed to the callback; indicates whether a bid is being set up.
	 * @param isOffer Indicates whether an offer is being set up.
	 */
	private void setPrice(final DecoratedPrice outPrice, final Price inPrice, final double inPriceRatio, final int inVolumeRatio, final boolean usesImplied, final boolean isBid, final boolean isOffer) {
		if (inPrice != null) {
			// a valid price has been provided: set it in the output
			outPrice.price = callback.createPrice(inPrice.getVolume() / inVolumeRatio, inPrice.getPrice() * inPriceRatio, usesImplied, isBid);

			// get the proper price format
			PriceFormat format = callback.getStrategy().getPriceFormat();

			// determine price rounding strategy
			RoundingMode roundingPreferences;
			// Bids round down and offers round up; all other price types round to the nearest
			// tick.
			if (isBid) {
				roundingPreferences = RoundingMode.ROUND_DOWN;
			} else {
				if (isOffer) {
					roundingPreferences = RoundingMode.ROUND_UP;
				} else {
					roundingPreferences = RoundingMode.ROUND_NEAREST;
				}
			}

			// and validate the new price
			outPrice.price = format.getPriceFor(outPrice.price.getPrice(), outPrice.price.getVolume(), roundingPreferences);
		} else {
			outPrice.price = null;
		}
		// The ratios are reset to 1 because they have already been applied to the stored price.
		outPrice.priceRatio = 1.0;
		outPrice.volumeRatio = 1;
	}

}
