package com.peltalor.api;

import javax.swing.ListModel;

/**
 * This interface specifies an interface to a Strategy subclass - representing a
 * composite of tradables in a defined configuration.
 * {@link com.peltalor.api.Strategy}
 */
public interface Strategy extends Contract {

	/**
	 * Categories of strategy
	 */
	public enum StrategyCategory {
		/**
		 * These categories are tested with hasCategory, so one strategy may fall into several of
		 * them.
		 */
		FUTURES, OPTIONS, VOLATILITY, LOCKED, INTER_COMMODITY
	}

	/**
	 * Types of strategy that can be created.
	 */
	public static final int STRATEGY_UNSUPPORTED = 0;
	/**
	 * The values are plain ints rather than an enum, so getStrategyType can hold a number outside
	 * this list and callers must cope with that.
	 */
	public static final int STRATEGY_BUTTERFLY_CALL = 1;
	public static final int STRATEGY_BUTTERFLY_PUT = 2;
	/**
	 * The numbering follows no grouping by family; calls, puts and the plain variant of one shape
	 * can sit apart, as 1, 2 and 3 do here.
	 */
	public static final int STRATEGY_BUTTERFLY = 3;
	public static final int STRATEGY_BOX = 4;
	public static final int STRATEGY_BUNDLE = 5;
	public static final int STRATEGY_CALENDAR_PUT_BS = 6;
	public static final int STRATEGY_CALENDAR_CALL_BS = 7;
	public static final int STRATEGY_CALENDAR = 8;
	public static final int STRATEGY_CALL_SPREAD = 9;
	public static final int STRATEGY_CALL_SPREAD_VS_PUT = 10;
	public static final int STRATEGY_CALL_SPREAD_VS_PUT_VS_UL = 11;
	public static final int STRATEGY_CALL_SPREAD_VS_UL = 12;
	public static final int STRATEGY_COMBO = 13;
	public static final int STRATEGY_COMBO_VS_UL = 14;
	public static final int STRATEGY_CONDOR_PUT = 15;
	public static final int STRATEGY_CONDOR_CALL = 16;
	public static final int STRATEGY_CONDOR = 17;
	public static final int STRATEGY_CONV_REV = 18;
	public static final int STRATEGY_DIAGONAL_STRADDLE_SB = 19;
	public static final int STRATEGY_DIAGONAL_CALENDAR_CALL = 20;
	public static final int STRATEGY_DIAGONAL_CALENDAR_PUT = 21;
	public static final int STRATEGY_GUTS = 22;
	public static final int STRATEGY_IRON_BUTTERFLY = 23;
	public static final int STRATEGY_LADDER_CALL = 24;
	public static final int STRATEGY_LADDER_PUT_BSS = 25;
	public static final int STRATEGY_PACK = 26;
	public static final int STRATEGY_PUT_LADDER_VS_UL = 27;
	public static final int STRATEGY_CALL_LADDER_VS_UL = 28;
	public static final int STRATEGY_PUT_SPREAD = 29;
	public static final int STRATEGY_PUT_SPREAD_VS_CALL = 30;
	public static final int STRATEGY_PUT_SPREAD_VS_CALL_VS_UL = 31;
	public static final int STRATEGY_PUT_SPREAD_VS_UL = 32;
	public static final int STRATEGY_STRADDLE = 33;
	public static final int STRATEGY_STRADDLE_VS_UL = 34;
	/**
	 * The 2x3 put takes 35 while its call form takes 70, so numeric order says nothing about
	 * related shapes.
	 */
	public static final int STRATEGY_2x3_PUT = 35;
	public static final int STRATEGY_STRADDLE_CALENDAR = 36;
	public static final int STRATEGY_STRADDLE_VS_STRIKE = 37;
	public static final int STRATEGY_STRANGLE = 38;
	public static final int STRATEGY_STRIP = 39;
	public static final int STRATEGY_SYNT_CONV_REV = 40;
	public static final int STRATEGY_RATIO_CALL_BS = 41;
	public static final int STRATEGY_RATIO_PUT_BS = 42;
	public static final int STRATEGY_VOLATILITY_CALL = 43;
	public static final int STRATEGY_VOLATILITY_PUT = 44;
	public static final int STRATEGY_MEL = 45;
	public static final int STRATEGY_PRISM = 46;
	/**
	 * This is the only constant named for the INTER_COMMODITY category.
	 */
	public static final int STRATEGY_INTER_COMMODITY_SPREAD = 47;
	public static final int STRATEGY_DIAGONAL_CALENDAR_CALL_VS_UL = 48;
	public static final int STRATEGY_DIAGONAL_CALENDAR_PUT_VS_UL = 49;
	public static final int STRATEGY_BUTTERFLY_VS_UL = 50;
	public static final int STRATEGY_IRON_CONDOR = 51;
	public static final int STRATEGY_IRON_CONDOR_VS_UL = 52;
	public static final int STRATEGY_CONDOR_VS_UL = 53;
	public static final int STRATEGY_JELLY_ROLL = 54;
	public static final int STRATEGY_IRON_BUTTERFLY_VS_UL = 55;
	public static final int STRATEGY_STRADDLE_CAL_VS_UL = 56;
	public static final int STRATEGY_DIAGONAL_STRADDLE_CAL_VS_UL = 57;
	public static final int STRATEGY_GUTS_VS_UL = 58;
	public static final int STRATEGY_1x2_CALL_VS_UL = 59;
	public static final int STRATEGY_1x2_PUT_VS_UL = 60;
	public static final int STRATEGY_PACK_BUTTERFLY = 61;
	/**
	 * Values run without gaps from 0 to 112, then jump to 1000 and 2000, so no array indexed by
	 * type can be sized from the highest constant.
	 */
	public static final int STRATEGY_PACK_SPREAD = 62;
	/**
	 * For Strategy Spreads
	 */
	public static final int STRATEGY_REDUCED_TICK_SPREAD = 63;
	/**
	 * Synthetic Underlying: Shows spread between Synthetic(C/P) and UL
	 */
	public static final int STRATEGY_SYNTHETIC_UL = 64;
	/**
	 * The _VS_UL suffix marks a variant of the base shape that carries an underlying leg, each
	 * with its own number.
	 */
	public static final int STRATEGY_RISK_REVERSE = 65;
	public static final int STRATEGY_CALL_STRIP = 66;
	public static final int STRATEGY_PUT_STRIP = 67;
	public static final int STRATEGY_1x3_CALL = 68;
	public static final int STRATEGY_1x3_PUT = 69;
	public static final int STRATEGY_2x3_CALL = 70;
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
	 * This sits well clear of the 0 to 112 run, so range checks on that run will not include it.
	 */
	public static final int STRATEGY_BEP = 1000;
	/**
	 * The skinny butterflies take 2000 and 2001, apart from both the main run and 1000.
	 */
	public static final int STRATEGY_PUT_SKINNY_BUTTERFLY = 2000;
	public static final int STRATEGY_CALL_SKINNY_BUTTERFLY = 2001;

	/**
	 * Returns the ListModel of futures in this Strategy.
	 * 
	 * @return the ListModel of futures in this Strategy.
	 */
	public ListModel getFutures();

	/**
	 * Returns the Strategy Type.
	 * 
	 * @return the Strategy Type. Use a STRATEGY_ constant.
	 * @see com.peltalor.api.Strategy
	 */
	public int getStrategyType();

	/**
	 * Returns the leg at the given index.
	 * 
	 * @param f_LegNo the index of the leg
	 * @return the leg at the given index
	 */
	public StrategyLeg getLeg(int f_LegNo);

	/**
	 * Returns the number of Legs in this Strategy.
	 * 
	 * @return the number of Legs in this Strategy.
	 */
	public int getNumberOfLegs();

	/**
	 * Returns the abbreviated Strategy Name. This attempts to mirror the correct
	 * Strategy Name, but will subtitute any component Call or Put Leg with C(X) or
	 * P(X), where X shows the Option Series No(If available).
	 * 
	 * @return the abbreviated Strategy Name
	 */
	public String getAbbreviatedName();

	/**
	 * Returns if this strategy has the given category {@link Strategy.StrategyCategory}
	 * 
	 * @param strategyCategory the category to look for {@link Strategy.StrategyCategory}
	 * @return if this strategy has the given category
 * {@link Strategy.StrategyCategory}
	 */
	public boolean hasCategory(StrategyCategory strategyCategory);

	/**
	 * Whether this strategy wants the average price showing.
	 * 
	 * @return Whether this strategy wants the average price showing.
	 */
	public boolean shouldShowAveragePrice();

}
