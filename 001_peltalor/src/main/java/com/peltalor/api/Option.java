/*
 * Option contract on top of Contract: its underlying, the strike in price, numeric and string
 * forms, base and wing volatility, exercise type, and a premium for a given underlying price, days
 * and side. The partner, call and put lookups can throw IOException. OptionGroupMessage turns a
 * subtype, strike, version and exercise type into a display name and a lookup key, and
 * OptionSubType maps call and put to the character and int codes used there.
 */
package com.peltalor.api;

import java.io.IOException;

public interface Option extends Contract
{
	/**
	 * These int codes equal the optionValue of OptionSubType.CALL and PUT.
	 */
	public int CALL_OPTION_SUBTYPE = 0;
	public int PUT_OPTION_SUBTYPE = 1;
	public int UNKNOWN_UNDERLYING_TYPE = 0;

	public Underlying getUnderlying() ;

	public Tradable.Type getUnderlyingType() ;
	 // get the option that mirrors this option, ie, if it is a call, then get the put and vice versa.
	public Option getPartner() throws IOException;

	 // the call option of this pair
	public Option getCallOption() throws IOException;

	 // the put option of this pair
	public Option getPutOption() throws IOException;

	public double getOptionPremium( double priceOfUnderLying, int days, BuySell buySell);

	public Character getExerciseType() ;
	public Price getDecimalStrikePrice();
	public Price getStrikePrice();
	public double getStrike();
	public String getStrikeAsString();
	public double getBaseVolatility();
	public double getWingVolatility();
	
	public OptionType getOptionType();

	public final class OptionGroupMessage {
		final public String strike;
		final public String version;
		final public Character exerciseType;
		final public OptionSubType subType;

		/**
		 * Defaults for the no-argument constructor: single spaces, which getOptionName trims away
		 * so they add nothing to the name.
		 */
		private final static String EMPTY = " ";
		private final static Character C_EMPTY = ' ';

		public OptionGroupMessage() {
			this(OptionSubType.UNDEFINED, EMPTY, EMPTY, C_EMPTY);
		}
		
		public OptionGroupMessage(OptionSubType subType, String strike, String version, Character exerciseType) {
			this.strike = strike;
			// A null version or exercise type is replaced, so getOptionName can trim them without
			// a null check; strike is stored as given.
			this.version = version == null ? "" : version;
			this.exerciseType =  exerciseType == null ? C_EMPTY : exerciseType;
			this.subType = subType;
		}
		
		/**
		 * Example: destination "D", strike "100", CALL, exercise type 'A' and an empty version
		 * give "D 100 C A".
		 */
		public String getOptionName(String destination) {
			String optionName = destination + " " + strike + " " + subType.getOptionType();
			if (exerciseType.toString().trim().length() > 0) {
				optionName += " " + exerciseType.toString().trim();
			}
			if (version.trim().length() > 0) {
				optionName += " " + version;
			}
			return optionName;
		}
		
		/**
		 * Exercise type and version are left out, so messages differing only in those share a key,
		 * such as "D/C/100".
		 */
		public String getKey(String destination) {
			return destination + "/" + subType.getOptionType() + "/" + strike;
		}
	}
	
	public static enum OptionSubType {

		CALL('C', 0),
		PUT('P', 1),
		UNDEFINED(' ', -1)
		;
		
		char optionType;
		int optionValue;
		
		OptionSubType(char type, int value) {
			this.optionType = type;
			this.optionValue = value;
		}
		
		public char getOptionType() {
			return this.optionType;
		}
		
		public int getOptionValue() {
			return this.optionValue;
		}
	}
	
	public static enum OptionType {

		STANDARD_OPTION,
		DAILY_OPTION,
		OVERNIGHT_OPTION
	}
}
