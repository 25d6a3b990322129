package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyRegistry;
import com.peltalor.strategy.TradeSide;

/**
 * Static helpers for matching strategies against registry definitions and naming them.
 */
public class StrategyUtils {

	//EUREX list of exchange names, add some more if you need to
	public static enum ExchangeName {
		EUREX("EUREX"),
		Eurex("Eurex"),
		XEurex("XEurex"),
		XEurex2("XEurex2"),
		XEurex3("XEurex3");

		String name;
		ExchangeName(String n) {
			this.name = n;
		}
		public boolean isNameEqual(String name) {
			return this.name.equals(name);
		}

	}//ExchangeName

	/**
	 * Resource texts, including "Strategy" and "Generic", loaded once per class.
	 */
	protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

	/**
	 * Returns the first registry definition whose contracts and legs match the strategy, or null
	 * if none does or the strategy has no code. Matching may change the returned definition's
	 * quantity, side, offset and description to fit the order.
	 */
	public static Strategy2 findStrategyDefinition(Session session, Strategy strategy, boolean autoCreate) {
		StrategyRegistry registry = session.getStrategyRegistry();
		PriceCalculator calc      = session.getStrategyManager();
		String code               = calc.getStrategyKey(strategy);
		if (code == null) {
			return null;
		}

		List<Strategy2> defs = registry.findStrategies(strategy.getExchange().getName(), strategy.getExchange().getISOCode(), code, autoCreate);
		List contracts = new ArrayList();
		for (Tradable t : strategy.getSubObjects()) {
			contracts.add(calc.getLegContract(t));
		}
		for (Strategy2 strat : defs) {
			// With no sub-objects the contract check is skipped and only the legs decide.
			if (contracts.size() != 0) {
				if (!strat.matchesExactly(contracts)) {
					if (!strat.matchesContracts(contracts)) {
						continue;
					}
				} else {
					// Called after the exact check passes and its result is ignored, so it runs only
					// for any effect it has on the definition.
					strat.matchesContracts(contracts);
				}
			}
			// Stays false when either the strategy or the definition has no legs, so such a
			// definition never matches.
			boolean matches           = false;
			List legDefs              = strat.getLegs();
			// Compares only as many legs as both sides have; extra legs on either side are not
			// checked.
			for (int i = 0; i < strategy.getLegCount() && i < legDefs.size(); i++) {
				StrategyLeg strategyLeg = strategy.getLeg(i);
				com.peltalor.strategy.StrategyLeg leg = (com.peltalor.strategy.StrategyLeg) legDefs.get(i);

				matches = matchLeg(strategy, strategyLeg, leg);
				if (!matches) {
					break;
				}
			}

			if (matches) {
				return strat;
			}
		}

		return null;
	}

	public static String getStrategyDisplayName(Session session, Strategy strategy) {
		// Strategies with more than six legs are never looked up, and only a default name is
		// returned.
		if (strategy.getLegCount() > 6) {
			if ( strategy.getSubtype() == Strategy.STRATEGY_GENERIC) {
				return bundle.getString("Generic");
			} else {
				return bundle.getString("Strategy");
			}
		}

		String displayName     = bundle.getString("Strategy");

		Strategy2 strat        = findStrategyDefinition(session, strategy, false);
		// A definition without a display name counts as no definition, so a generic strategy still
		// gets "Generic".
		if (strat != null && strat.getDisplayName() != null) {
			displayName        = strat.getDisplayName();
		} else if ( strategy.getSubtype() == Strategy.STRATEGY_GENERIC) {
			return bundle.getString("Generic");
		}
		return displayName;
	}

	//Method for parsing a name to check if it is the same as any of the known Exchange names
	private static boolean isKnownExchange(String name) {
		boolean isKnownExchange = false;
		for (ExchangeName exchangeName : ExchangeName.values()) {
			if(exchangeName.isNameEqual(name)) {
				isKnownExchange = true;
				break;
			}
		}
		return isKnownExchange;
	}

	public static boolean usesKnownExchange(Strategy strategy) {
		// A null strategy counts as not known; a null exchange would throw.
		return strategy != null && isKnownExchange(strategy.getExchange().getName());
	}

	/**
	 * Returns whether the order leg fits the definition. On success it may change the definition
	 * in place so it matches the order.
	 */
	private static boolean matchLeg(Strategy strategy, StrategyLeg leg, com.peltalor.strategy.StrategyLeg legDefinition) {
		/**
		 * The (following) rules of matching the definitions have a lot of exceptions.
		 * To make it easier to understand what is done here the matching process of each
		 * property is encapsulated.
		 */

		//Try to match the quantity of the definition to the quantity of the user's order
		if (leg.getVolumeRatio() != legDefinition.getQuantity()) {
			// There is a difference between the quantities; a leg with a delta is not compared.
			if (leg.getDelta() == 0) {
				// A quantity mismatch on a disabled definition always fails.
				if (legDefinition.isEnabled()) {
					// If the strategy is from a known exchange it should match exactly.
					if (usesKnownExchange(strategy)) {
						return false;
					} else {
						//As the strategy is not from a known exchange the definition
						//takes over the quantity of the order leg.
						legDefinition.setQuantity(leg.getVolumeRatio());
					}
				} else {
					return false;
				}
			}
		}

		//Try to match trade side.
		if (leg.getBuySell() == Side.BUY) {
			//Buy
			if (legDefinition.getSide() != TradeSide.BUY) {
				// A definition that accepts either side is fixed to the order's side, so later use
				// of it sees a concrete side.
				if (legDefinition.isEitherSide()) {
					//Adjust side to the same as the order if the definition was wildcard.
					legDefinition.setSide(TradeSide.BUY);
				} else {
					return false;
				}
			}
		}
		if (leg.getBuySell() == Side.SELL) {
			//Sell
			if (legDefinition.getSide() != TradeSide.SELL) {
				if (legDefinition.isEitherSide()) {
					//Adjust side to the same as the order if the definition was wildcard.
					legDefinition.setSide(TradeSide.SELL);
				} else {
					return false;
				}
			}
		}

		//Try to match delta.
		if (leg.getDelta() != legDefinition.getOffset()) {
			//Set definition to reflect the delta of the order leg.
			legDefinition.setOffset(leg.getDelta());
		}

		//Try to match the raw price.
		if (leg.getDelta() != 0 && leg.getRawPrice() != null) {
			// The raw price is copied into the description only for legs with a delta, where it
			// stands for the leg's price.
			if (!leg.getRawPrice().equals(legDefinition.getDescription())) {
				legDefinition.setDescription(leg.getRawPrice());
			}
		}

		//If nothing bad happened the definition is said to match the order.
		return true;
	}

}
