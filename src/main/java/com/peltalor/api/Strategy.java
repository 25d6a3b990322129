package com.peltalor.api;

import javax.swing.ListModel;

/**
 * Represents a multileg strategy, such as a butterfly.
 */
public interface Strategy extends CommodityTradable {

	/** The Id used to identify an unsupported strategy */
	public static final int STRATEGY_UNSUPPORTED = 0;

	/** The Id used to identify a butterfly (call) strategy */
	public static final int STRATEGY_BUTTERFLY_CALL = 1;
	/** The Id used to identify a butterfly (put) strategy */
	public static final int STRATEGY_BUTTERFLY_PUT = 2;
	/** The Id used to identify a butterfly strategy */
	public static final int STRATEGY_BUTTERFLY = 3;
	/** The Id used to identify a box strategy */
	public static final int STRATEGY_BOX = 4;
	/** The Id used to identify a bundle strategy */
	public static final int STRATEGY_BUNDLE = 5;
	/** The Id used to identify a calendar (put) strategy */
	public static final int STRATEGY_CALENDAR_PUT_BS = 6;
	/** The Id used to identify a calendar (call) strategy */
	public static final int STRATEGY_CALENDAR_CALL_BS = 7;
	/** The Id used to identify a calendar strategy */
	public static final int STRATEGY_CALENDAR = 8;
	/** The Id used to identify a call spread strategy */
	public static final int STRATEGY_CALL_SPREAD = 9;
	/** The Id used to identify a call spread (vs. put) strategy */
	public static final int STRATEGY_CALL_SPREAD_VS_PUT = 10;
	/** The Id used to identify a call spread (vs. put & underlying) strategy */
	public static final int STRATEGY_CALL_SPREAD_VS_PUT_VS_UL = 11;
	/** The Id used to identify a call spread (vs. underlying) strategy */
	public static final int STRATEGY_CALL_SPREAD_VS_UL = 12;
	/** The Id used to identify a combo strategy */
	public static final int STRATEGY_COMBO = 13;
	/** The Id used to identify a combo (vs. underlying) strategy */
	public static final int STRATEGY_COMBO_VS_UL = 14;
	/** The Id used to identify a condor (put) strategy */
	public static final int STRATEGY_CONDOR_PUT = 15;
	/** The Id used to identify a condor (call) strategy */
	public static final int STRATEGY_CONDOR_CALL = 16;
	/** The Id used to identify a condor strategy */
	public static final int STRATEGY_CONDOR = 17;
	/** The Id used to identify a convertible/reversible strategy */
	public static final int STRATEGY_CONV_REV = 18;
	/** The Id used to identify a diagonal straddle (vs. sb) strategy */
	public static final int STRATEGY_DIAGONAL_STRADDLE_SB = 19;
	/** The Id used to identify a diagonal calendar (call) strategy */
	public static final int STRATEGY_DIAGONAL_CALENDAR_CALL = 20;
	/** The Id used to identify a diagonal calendar (put) strategy */
	public static final int STRATEGY_DIAGONAL_CALENDAR_PUT = 21;
	/** The Id used to identify a guts strategy */
	public static final int STRATEGY_GUTS = 22;
	/** The Id used to identify a iron butterfly strategy */
	public static final int STRATEGY_IRON_BUTTERFLY = 23;
	/** The Id used to identify a ladder (call) strategy */
	public static final int STRATEGY_LADDER_CALL = 24;
	/** The Id used to identify a ladder (put, bss) strategy */
	public static final int STRATEGY_LADDER_PUT_BSS = 25;
	/** The Id used to identify a pack strategy */
	public static final int STRATEGY_PACK = 26;
	/** The Id used to identify a put ladder (vs. underlying) strategy */
	public static final int STRATEGY_PUT_LADDER_VS_UL = 27;
	/** The Id used to identify a call ladder (vs. underlying) strategy */
	public static final int STRATEGY_CALL_LADDER_VS_UL = 28;
	/** The Id used to identify a put spread strategy */
	public static final int STRATEGY_PUT_SPREAD = 29;
	/** The Id used to identify put spread (vs. call) strategy */
	public static final int STRATEGY_PUT_SPREAD_VS_CALL = 30;
	/** The Id used to identify put spread (vs. call & underlying) strategy */
	public static final int STRATEGY_PUT_SPREAD_VS_CALL_VS_UL = 31;
	/** The Id used to identify put spread (vs. underlying) strategy */
	public static final int STRATEGY_PUT_SPREAD_VS_UL = 32;
	/** The Id used to identify a straddle strategy */
	public static final int STRATEGY_STRADDLE = 33;
	/** The Id used to identify a straddle (vs. underlying) strategy */
	public static final int STRATEGY_STRADDLE_VS_UL = 34;
	/** The Id used to identify a 2x3 (put) strategy */
	public static final int STRATEGY_2x3_PUT = 35;
	/** The Id used to identify a straddle calendar strategy */
	public static final int STRATEGY_STRADDLE_CALENDAR = 36;
	/** The Id used to identify a straddle (vs. strike) strategy */
	public static final int STRATEGY_STRADDLE_VS_STRIKE = 37;
	/** The Id used to identify a strangle strategy */
	public static final int STRATEGY_STRANGLE = 38;
	/** The Id used to identify a strip strategy */
	public static final int STRATEGY_STRIP = 39;
	/** The Id used to identify a synthetic convertible/reversible strategy */
	public static final int STRATEGY_SYNT_CONV_REV = 40;
	/** The Id used to identify a ratio (call, bs) strategy */
	public static final int STRATEGY_RATIO_CALL_BS = 41;
	/** The Id used to identify a ratio (put, bs) strategy */
	public static final int STRATEGY_RATIO_PUT_BS = 42;
	/** The Id used to identify a volatility (call) strategy */
	public static final int STRATEGY_VOLATILITY_CALL = 43;
	/** The Id used to identify a volatility (put) strategy */
	public static final int STRATEGY_VOLATILITY_PUT = 44;
	/** The Id used to identify a MEL strategy */
	public static final int STRATEGY_MEL = 45;
	/** The Id used to identify a PRISM strategy */
	public static final int STRATEGY_PRISM = 46;

	/**
	 * Id of an inter-commodity spread strategy; ids from here up to 112 form one contiguous run
	 * after the documented ids 0 to 46.
	 */
	public static final int STRATEGY_INTER_COMMODITY_SPREAD = 47;

	/**
	 * Id of a diagonal calendar (call) strategy against the underlying.
	 */
	public static final int STRATEGY_DIAGONAL_CALENDAR_CALL_VS_UL = 48;

	/**
	 * Id of a diagonal calendar (put) strategy against the underlying.
	 */
	public static final int STRATEGY_DIAGONAL_CALENDAR_PUT_VS_UL = 49;

	/**
	 * Id of a butterfly strategy against the underlying.
	 */
	public static final int STRATEGY_BUTTERFLY_VS_UL = 50;

	/**
	 * Id of an iron condor strategy.
	 */
	public static final int STRATEGY_IRON_CONDOR = 51;

	public static final int STRATEGY_IRON_CONDOR_VS_UL = 52;

	public static final int STRATEGY_CONDOR_VS_UL = 53;

	/**
	 * Id of a jelly roll strategy; the call/put variant has its own id, 109.
	 */
	public static final int STRATEGY_JELLY_ROLL = 54;

	public static final int STRATEGY_IRON_BUTTERFLY_VS_UL = 55;

	public static final int STRATEGY_STRADDLE_CAL_VS_UL = 56;

	public static final int STRATEGY_DIAGONAL_STRADDLE_CAL_VS_UL = 57;

	public static final int STRATEGY_GUTS_VS_UL = 58;

	public static final int STRATEGY_1x2_CALL_VS_UL = 59;

	public static final int STRATEGY_1x2_PUT_VS_UL = 60;

	public static final int STRATEGY_PACK_BUTTERFLY = 61;

	public static final int STRATEGY_PACK_SPREAD = 62;

	public static final int STRATEGY_REDUCED_TICK_SPREAD = 63;

	public static final int STRATEGY_SYNTHETIC_UL = 64;

	public static final int STRATEGY_RISK_REVERSE = 65;

	public static final int STRATEGY_CALL_STRIP = 66;

	public static final int STRATEGY_PUT_STRIP = 67;

	public static final int STRATEGY_1x3_CALL = 68;

	public static final int STRATEGY_1x3_PUT = 69;

	public static final int STRATEGY_2x3_CALL = 70;

	/**
	 * Id of a generic strategy; display-name lookup treats this subtype specially, falling back to
	 * the "Generic" resource text.
	 */
	public static final int STRATEGY_GENERIC = 71;

	public static final int STRATEGY_CALL_CONDITIONAL_CURVE_SPREAD = 72;

	public static final int STRATEGY_STRADDLE_STRIP = 73;

	public static final int STRATEGY_CALL_DOUBLE = 74;

	public static final int STRATEGY_PUT_DOUBLE = 75;

	public static final int STRATEGY_MONTH_VS_PACK_SPREAD = 76;

	public static final int STRATEGY_DOUBLE_BUTTERFLY_SPREAD = 77;

	public static final int STRATEGY_BUNDLE_SPREAD = 78;

	public static final int STRATEGY_CALENDAR_CALL_VS_UL = 79;

	public static final int STRATEGY_CALENDAR_PUT_VS_UL = 80;

	public static final int STRATEGY_STRANGLE_VS_UL = 81;

	public static final int STRATEGY_LADDER_PUT_SSB_VS_UL = 82;

	public static final int STRATEGY_GENERIC_VS_UL = 83;

	public static final int STRATEGY_CALL_COND_CURVE_VS_UL = 84;

	public static final int STRATEGY_STRADDLE_STRIP_VS_UL = 85;

	public static final int STRATEGY_CALL_BUTTERFLY_VS_UL = 86;

	public static final int STRATEGY_PUT_BUTTERFLY_VS_UL = 87;

	public static final int STRATEGY_CALL_CONDOR_VS_UL = 88;

	public static final int STRATEGY_PUT_CONDOR_VS_UL = 89;

	public static final int STRATEGY_CALL_DOUBLE_VS_UL = 90;

	public static final int STRATEGY_PUT_DOUBLE_VS_UL = 91;

	public static final int STRATEGY_1x3_CALL_VS_UL = 92;

	public static final int STRATEGY_1x3_PUT_VS_UL = 93;

	public static final int STRATEGY_2x3_CALL_VS_UL = 94;

	public static final int STRATEGY_2x3_PUT_VS_UL = 95;

	public static final int STRATEGY_CALL_STRIP_VS_UL = 96;

	public static final int STRATEGY_PUT_STRIP_VS_UL = 97;

	public static final int STRATEGY_CALENDAR_PUT_SB = 98;

	public static final int STRATEGY_CALENDAR_CALL_SB = 99;

	public static final int STRATEGY_RATIO_PUT_SB = 100;

	public static final int STRATEGY_RATIO_CALL_SB = 101;

	public static final int STRATEGY_PUT_CONDITIONAL_CURVE_SPREAD = 102;

	public static final int STRATEGY_PUT_COND_CURVE_VS_UL = 103;

	public static final int STRATEGY_CALENDAR_PUT_BS_VS_UL = 104;

	public static final int STRATEGY_CALENDAR_CALL_BS_VS_UL = 105;

	public static final int STRATEGY_LADDER_PUT_SSB = 106;

	public static final int STRATEGY_CARRY = 107;

	public static final int STRATEGY_AVERAGE = 108;

	public static final int STRATEGY_JELLY_ROLL_CALLPUT = 109;

	public static final int STRATEGY_STRADDLE_VS_STRIKE_CALLPUT = 110;

	public static final int STRATEGY_DIAGONAL_STRADDLE_BS = 111;

	public static final int STRATEGY_IMPLIED_CRUSH_SPREAD = 112;

	/**
	 * Id of a BEP strategy; it sits apart at 1000, outside the contiguous 0 to 112 run, so range
	 * checks over the run do not cover it.
	 */
	public static final int STRATEGY_BEP = 1000;
	
	/**
	 * Id of a put skinny butterfly; the skinny butterfly ids start a separate block at 2000.
	 */
	public static final int STRATEGY_PUT_SKINNY_BUTTERFLY = 2000;

	public static final int STRATEGY_CALL_SKINNY_BUTTERFLY = 2001;
	
	/**
	 * List model over the legs of this strategy, for display in list components.
	 */
	public default ListModel getLegModel() {
		return getFutures();
	}

	/**
	 * Numeric type id of this strategy, one of the STRATEGY_ constants.
	 */
	public default int getTypeId() {
		return getStrategyType();
	}

	/**
	 * Returns the leg at the given index; callers keep the index below getLegCount().
	 */
	public StrategyLeg getLeg(int index);

	/**
	 * Number of legs; also bounds the index passed to getLeg.
	 */
	public default int getLegCount() {
		return getNumberOfLegs();
	}

	/**
	 * A short description of the strategy.
	 * 
	 * @return the short description of the strategy (e.g. "Butterfly")
	 */
	public default String getDescription() {
		return getAbbreviatedName();
	}

	/**
	 * Whether this strategy belongs to the given category; one strategy may belong to several.
	 */
	public default boolean isInCategory(StrategyCategory category) {
		return hasCategory(category);
	}

	/**
	 * Whether this strategy is valid as a whole, as opposed to a StrategySpec, which need not be.
	 */
	public default boolean isValid() {
		return shouldShowAveragePrice();
	}
	
	/**
	 * Categories used to group strategies for isInCategory.
	 */
	public static enum StrategyCategory {

		FUTURES, OPTIONS, VOLATILITY, LOCKED, INTER_COMMODITY
	}

	/*
	 * The same members under the names the other half of the program uses; an implementation
	 * gives one name of each pair.
	 */

	public default ListModel getFutures() {
		return getLegModel();
	}

	public default int getStrategyType() {
		return getTypeId();
	}

	public default int getNumberOfLegs() {
		return getLegCount();
	}

	public default String getAbbreviatedName() {
		return getDescription();
	}

	public default boolean hasCategory(StrategyCategory strategyCategory) {
		return isInCategory(strategyCategory);
	}

	public default boolean shouldShowAveragePrice() {
		return isValid();
	}
}
