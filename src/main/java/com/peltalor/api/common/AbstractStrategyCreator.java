/*
 * Maps integer strategy types to per-leg ratio tables and uses them to price a strategy from its
 * legs. calculatePrice with a strategy type looks up getRatios and delegates to the ratio-array
 * version. That version sums ratio-weighted live leg prices, takes the smallest leg volume, and
 * hands both to the subclass's createIndicativePrice. calculateFillPrice works instead from the
 * strategy's own leg ratios and sides, weighting futures that come after an option by the leg
 * delta. The min and max ratio tables and isVariableLength cover the types whose leg count can
 * vary.
 */
package com.peltalor.api.common;

import com.peltalor.api.Side;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.strategy.StrategyTemplate;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This is an abstract class that knows about a lot of our curent strategies
 * in terms of ratios and knows how to calculate the price and volume of a strategy
 * from the underlying legs
 */

public abstract class AbstractStrategyCreator implements StrategyCreator {
	/**
	 * Holds the message texts used in exceptions, such as WRONG_NUMBER_OF_LEGS.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	private static Logger logger = Logger.getLogger(AbstractStrategyCreator.class);

	/**
	 * Buy-one ratios shared by several types and by the unknown-type fallback; the same array
	 * instance is returned each time rather than a fresh one.
	 */
	private static final int[] ALL_YOU_CAN_EAT = new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

	public AbstractStrategyCreator() {
	}

	/**
	 * Generates some simple ratios
	 */
	@Override
	public int[] getRatios(int strategyType) throws StrategyException {
		// Each case gives one signed ratio per leg, and calculatePrice treats a negative ratio as
		// the opposite market side. Types 0, 45 and 46 return empty arrays, so calculatePrice
		// throws for them whenever any leg is supplied, because the array is shorter than the leg
		// list.
		switch (strategyType) {

			case 0:
				return new int[] {};
			case 1:
				return new int[] {1,-2,1};
			case 2:
				return new int[] {1,-2,1};
			case 3:
				return new int[] {1,-2,1};
			case 4:
				return new int[] {1,-1,1,-1};
			case 5:
				return new int[] {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
			case 6:
				return new int[] {1,-1};
			case 7:
				return new int[] {1,-1};
			case 8:
				return new int[] {1,-1};
			case 9:
				return new int[] {1,-1};
			case 10:
				return new int[] {1,-1,-1};
			case 11:
				return new int[] {1,-1,-1,-1};
			case 12:
				return new int[] {1,-1,-1};
			case 13:
				return new int[] {-1,1};
			case 14:
				return new int[] {-1,1,1};
			case 15:
				return new int[] {1,-1,-1,1};
			case 16:
				return new int[] {1,-1,-1,1};
			case 17:
				return new int[] {1,-1,-1,1};
			case 18:
				return new int[] {1,-1,-1};
			case 19:
				return new int[] {-1,-1,1,1};
			case 20:
				return new int[] {-1,1};
			case 21:
				return new int[] {-1,1};
			case 22:
				return new int[] {1,1};
			case 23:
				return new int[] {-1,1,1,-1};
			case 24:
				return new int[] {1,-1,-1};
			case 25:
				return new int[] {1,-1,-1};
			case 26:
				return new int[] {1,1,1,1};
			case 27:
				return new int[] {1,-1,-1,-1};
			case 28:
				return new int[] {1,-1,-1,1};
			case 29:
				return new int[] {1,-1};
			case 30:
				return new int[] {1,-1,-1};
			case 31:
				return new int[] {1,-1,-1,1};
			case 32:
				return new int[] {1,-1,1};
			case 33:
				return new int[] {1,1};
			case 34:
				return new int[] {1,1,1};
			case 35:
				return new int[] {2,-3};
			case 36:
				return new int[] {-1,-1,1,1};
			case 37:
				return new int[] {1,1,-1};
			case 38:
				return new int[] {1,1};
			case 39:
			case 108:
				return new int[] {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
			case 40:
				return new int[] {1};
			case 41:
				return new int[] {1,-2};
			case 42:
				return new int[] {1,-2};
			case 43:
				return new int[] {1,-1};
			case 44:
				return new int[] {1,1};
			case 45:
			case 46:
				return new int[] {};
			case 47:
				return ALL_YOU_CAN_EAT;
			case 48:
				return new int[] {-1,1,1};
			case 49:
				return new int[] {-1,1,1};
			case 50:
				return new int[]{1,-2,1,1};
			case 51:
				return new int[]{-1,1,1,-1};
			case 52:
				return new int[]{-1,1,1,-1,1};
			case 54:
				return new int[]{-1,1,1,-1};
			case 55:
				return new int[]{-1,1,1,-1,1};
			case 56:
				return new int[]{-1,-1,1,1,1};
			case 57:
				return new int[]{1,1,-1,-1,1};
			case 59:
				return new int[]{1,-2,1};
			case 60:
				return new int[]{1,-2,1};
			case 61:
				return new int[] {1 , 1, 1 , 1, -2, -2 , -2, -2, 1, 1, 1, 1};
			case 62:
				return new int[] {1 , 1, 1 , 1, -1, -1 , -1, -1};
			case 63:
				return new int[] {1,-1};
			case 64:
				return new int[] {1,-1};
			case 65:
				return new int[] {1,-1};
			case 66:
				return new int[] {1,1,1,1,1,1,1,1};
			case 67:
				return new int[] {1,1,1,1,1,1,1,1};
			case 68:
				return new int[] {1,-3};
			case 69:
				return new int[] {1,-3};
			case 70:
				return new int[] {2,-3};
			case 71:
				return ALL_YOU_CAN_EAT;
			case 72:
			case 102:
				return new int[] {1,-1};
			case 73:
				return new int[] {1,1,1,1,1,1,1,1};
			case 74:
				return new int[] {1,1};
			case 75:
				return new int[] {1,1};
			case 76:
				return new int[] {4,-1,-1,-1,-1};
			case 77:
				return new int[] {1,-3,3,-1};
			case 78:
				return new int[] {1,1,1,1,1,1,1,1,-1,-1,-1,-1,-1,-1,-1,-1};
			case 79:
				return new int[] {-1,1,1};
			case 80:
				return new int[] {-1,1,1};
			case 81:
				return new int[] {1,1,1};
			case 82:
				return new int[] {-1,-1,1,-1};
			case 83:
				return ALL_YOU_CAN_EAT;
			case 84:
			case 103:
				return new int[] {1,-1,-1};
			case 85:
				return new int[] {1,1,1,1,1,1,1,1,-1};
			case 86:
				return new int[] {1,-2,1,-1};
			case 87:
				return new int[] {1,-2,1,-1};
			case 88:
			case 89:
				return new int[] {1,-1,-1,1,1};
			case 90:
				return new int[] {1,1,1};
			case 91:
				return new int[] {1,1,1};
			case 92:
				return new int[] {1,-3,1};
			case 93:
				return new int[] {1,-3,1};
			case 94:
				return new int[] {2,-3,1};
			case 95:
				return new int[] {2,-3,1};
			case 96:
			case 97:
				return new int[] {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
			case 98:
				return new int[] {-1,1};
			case 99:
				return new int[] {-1,1};
			case 100:
				return new int[] {-1,2};
			case 101:
				return new int[] {-1,2};
			case 104:
				return new int[] {1,-1,-1,-1};
			case 105:
				return new int[] {1,-1,-1,-1};
			case 106:
				return new int[] {-1,-1,1};
			case 107:
				return new int[] {1,-1};
			case 109:
				return new int[] {-1,1,1,-1};
			case 110:
				return new int[] {1,1,-1};
			case 111:
				return new int[] {1,1,-1,-1};
			case 112:
				return new int[]{11,9,-10};
			case 2000:
				return new int[] {1,-1,1};
			case 2001:
				return new int[] {1,-1,1};

			// Unknown types are logged and fall back to all-ones rather than throwing, so this
			// method never raises its declared StrategyException.
			default:
				logger.error("Unknown strategy type, using buy 1 ratio for all legs");
				return ALL_YOU_CAN_EAT;
		}
	}

	/**

	 * Defines the minimum ratios for the strategy. Doesn't work the
	 * same as {@link #isVariableLength} because it doesn't make any
	 * promises about the sign of the numbers.
	 */
	@Override
	public int[] getMinRatios(int strategyType) {
		// Only types 39, 66 and 67 have a minimum array; every other type gets an empty array.
		switch (strategyType) {
			case 39:
				return new int[]{1,1};
			case 66:
			case 67:
				return new int[]{1,1,1};
			default:
				return new int[]{};
		}
	}

	@Override
	public int[] getMaxRatios(int strategyType) {
		// Covers the same three types as getMinRatios; for 66 and 67 the minimum array has three
		// entries and the maximum has eight.
		switch (strategyType) {
			case 39:
				return new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
			case 66:
			case 67:
				return new int[]{1,1,1,1,1,1,1,1};
			default:
				return new int[]{};
		}
	}

	/**
	 * Defines strategies that do not have a fixed number of legs.
	 */
	@Override
	public boolean isVariableLength(int strategyType) {
		// True only for 39, 66 and 67, the same types that have min and max arrays.
		boolean isVariableLength = false;
		switch (strategyType) {
			case 39:
			case 66:
			case 67:
				isVariableLength = true;
				break;

			default:
				break;
		}
		return isVariableLength;
	}

	/**
	 * Calculates the price using the default ratios of the given strategy type.
	 */
	@Override
	public Price calculatePrice(List<Tradable> legs, int priceType, int strategyType) throws StrategyException {
		// Unknown types reach the all-ones fallback here instead of failing.
		int[] ratios = getRatios(strategyType);
		return calculatePrice(legs, priceType, ratios);
	}


	/**
	 * Calculates an indicative price and volume from the current leg prices.
	 * Legs with a negative ratio use the opposite side of the market.
	 */
	@Override
	public Price calculatePrice(List<Tradable> legs, int priceType, int[] ratios) throws StrategyException {
		//don't need a listener because we just use current state
		double price = 0;
		// Starts at MAX_VALUE so the first leg's volume replaces it; with an empty leg list the
		// volume stays MAX_VALUE and the price 0.
		int volume = Integer.MAX_VALUE;
		// Ratios beyond the leg count are ignored, while a null or shorter array throws. The null
		// test comes first so length is never read on null.
		if (ratios == null || ratios.length < legs.size()) {
			throw new StrategyException(bundle.getString("WRONG_NUMBER_OF_LEGS"));
		}
		int s = legs.size();
		for (int i=0; i<s; i++) {
			Tradable leg = legs.get(i);
			int ratio = ratios[i];
			// For a negative ratio, price types 0 and 1 swap so that leg is read from the opposite
			// side; any other price type is passed through unchanged.
			int pt = priceType;
			if (ratio < 0) {
				if (pt == 0) {
					pt = 1;
				} else if (pt == 1) {
					pt = 0;
				}
			}
			Price legPrice = leg.getPrice(pt, false);
			// One leg with no price or zero volume makes the whole strategy unpriceable, so null
			// is returned.
			if (legPrice == null || legPrice.getVolume() == 0) {
				return null;
			}
			// Example with ratios {1,-2,1}, leg prices 10, 12, 15 and volumes 5, 3, 8: price is 10
			// - 24 + 15 = 1 and volume is 3. Volume is not divided by the ratio.
			price += ratio * legPrice.getPrice();
			if (legPrice.getVolume() < volume) {
				volume = legPrice.getVolume();
			}
		}

		// Receives the caller's original price type, not the per-leg flipped one.
		return createIndicativePrice(legs, priceType, price,  volume);
	}

	/**
	 * Calculate the price for a strategy given a bunch of leg fills.
	 * Future legs following option legs are weighted by the leg delta.
	 *
	 * @throws StrategyException if the strategy has fewer legs than
	 * there are fills.
	 */
	@Override
	public Price calculateFillPrice(Fill[] legFills, Strategy strategy) throws StrategyException {
		int strategyType = strategy.getStrategyType();
		double price = 0;
		int volume = Integer.MAX_VALUE;
		int i = 0;
		boolean contaisOptionsLegs = false;

		// Fill i is paired with strategy leg i, so fills must arrive in leg order.
		if (strategy.getSubObjectCount() < legFills.length) {
			throw new StrategyException(bundle.getString("WRONG_NUMBER_OF_LEGS"));
		}

		for (Fill fill : legFills) {
			boolean useDelta = false;
			// Once an option fill is seen the flag stays set, so every later future fill is
			// delta-weighted, while futures before the first option use their ratio.
			if (fill.getTradable().getType() == Tradable.Type.OPTION) {
				contaisOptionsLegs = true;
			} else if (contaisOptionsLegs && fill.getTradable().getType() == Tradable.Type.FUTURE) {
				useDelta = true;
			} 
			StrategyLeg leg = strategy.getLeg(i++);
			double ratio = leg.getPriceRatio();
			// Only positive ratios on sell legs are negated; a ratio that is already negative is
			// kept.
			if (leg.getBuySell() == Side.SELL && ratio > 0) {
				ratio = -ratio;
			}
			Price legPrice = fill.getPrice();
			// A fill without a price makes the whole result null.
			if (legPrice == null) {
				return null;
			}
			if (useDelta) {
				// The delta path ignores both the leg's ratio and its side.
				price += getDelta(strategy, fill.getTradable()) * legPrice.getPrice();
			} else {
				price += ratio * legPrice.getPrice();
			}
			if (legPrice.getVolume() < volume) {
				volume = legPrice.getVolume();
			}
		}

		// For this type the sum is averaged over the fills, for example three fills summing to 30
		// give 10.
		if (strategyType == 108) {
			// average over the legs
			price = price /legFills.length;
		} 
		// The final number is converted through the first fill's order tradable; without an order
		// or tradable the result is null.
		Order order = legFills[0].getOrder();
		if (order != null && order.getTradable() != null) {
			return order.getTradable().getPriceFor(price);
		}

		return null;
	}

	/**
	 * Finds the first leg whose tradable is the same reference as the fill's and scales its delta
	 * by 1/100, so a delta of 45 weights the price by 0.45. When no leg matches, 0 is returned and
	 * the future adds nothing.
	 */
	private double getDelta(Strategy strat, Tradable legTradable) {
		int nLegs = strat.getNumberOfLegs();
		for (int i=0; i<nLegs; i++) {
			StrategyLeg strategyLeg = strat.getLeg(i);
			if (strategyLeg.getTradable() == legTradable) {
				return strategyLeg.getDelta() / 100.0;
			}
		}
		return 0.0;
	}


	/**
	 * Subclass hook that receives the caller's price type, the summed ratio-weighted price and the
	 * smallest leg volume.
	 */
	protected abstract Price createIndicativePrice(List<Tradable> legs, int priceType, double price, int volume);

	/**
	 * Abstract strategies don't know about externals. Always returns
	 * false; subclasses need to implement this themselves.
	 */
	@Override
	public boolean compareExternals(Strategy strategy, StrategyTemplate template) {
		// Always false here.
		return false;
	}


}
