/*
 * Reads and writes fixed-position slices of five text fields, X1 to X5, that describe one contract
 * leg, loaded from a message or built up through setters. Each static ValueFinder names a field, a
 * start and a width; the public getters ask a finder for a slice and turn it into a number, side
 * or character, while setters splice text back into the field. Several finders share X5, which the
 * quantity and delta setters rewrite whole. The leg index shifts where the leg type sits, and
 * equality covers the index, the lowercased exchange and all five fields.
 */
package com.peltalor.stas;

import org.apache.log4j.Logger;

public class Externals extends AbstractStasObject
{
	private static Logger logger = Logger.getLogger(Externals.class);
	
	private int legIndex;
	private String exchange;
	
	/**
	 * X1 characters 0 to 8 form the main code.
	 */
	private static ValueFinder DEFAULT_CONTRACT_TYPE_FINDER = new ValueFinder(0, 0, 9);
	private static ValueFinder DEFAULT_STRATEGYLEG_TYPE_FINDER = new StrategyLegTypeFinder();
	private static ValueFinder STRATEGY_RATIO_FINDER = new StrategyRatioFinder();
	private static ValueFinder STRATEGY_BUY_SELL_FINDER = new StrategyBuySellFinder();
	
	private static ValueFinder LME_THIRD_WEDNESDAY_FINDER = new StrategyThirdWednesdayFinder();
	/**
	 * The X5 finders read single characters, so the version number, session identifier and group
	 * exercise type all read position 0, and the exercise type and cash-settled flag both read
	 * position 3.
	 */
	private static ValueFinder OPTION_EXERCISE_TYPE_FINDER = new OptionExcerciseTypeFinder(3);
	private static ValueFinder OPTION_GROUP_EXERCISE_TYPE_FINDER = new OptionExcerciseTypeFinder(0);
	private static ValueFinder OPTION_VERSION_NUMBER_FINDER = new OptionVersionNumberFinder();
	private static ValueFinder FUTURE_SESSION_IDENTIFIER_FINDER = new FutureSessionIdentifierFinder();
	private static ValueFinder CASH_SETTLED_FINDER = new CashSettledFinder();
	private static ValueFinder FUTURE_TYPE_FINDER = new FutureTypeFinder();
	
	public static enum LegSide
	{
		BUY_SIDE, SELL_SIDE, UNKNOWN
	}
	
	public String getContractCode()
	{
		return getField("X3");
	}

	public void setContractCode(String code)
	{
		setField("X3", code);
	}

	public String getContractType()
	{
		return getField("X2");
	}
	
	public void setContractType(String code)
	{
		setField("X2", code);
	}
	
	public int getStrategyRatio()
	{
		String txt = STRATEGY_RATIO_FINDER.getValue(this);
		
		// A missing ratio or one not starting with a digit gives 0; the finder returns only the
		// leading digit run, so "12 1" gives 12.
		if(txt == null || txt.isEmpty() || !Character.isDigit(txt.charAt(0)))
			return 0;
		
		try
		{
			return Integer.parseInt(txt);
		}
		catch(NumberFormatException e)
		{
			// Reached only when the digit run is too long for an int.
			logger.warn("Could not parse strategy ratio " + getField("X5"));
		}
		return 0;
	}
	
	public void setQuantity(int quantity, LegSide side)
	{
		StringBuilder qtyStr = new StringBuilder();
		// X5 is replaced whole with the absolute quantity, a space and 1 for buy or 2 for sell;
		// UNKNOWN leaves the side empty, so -5 with UNKNOWN gives "5 ".
		qtyStr.append(Math.abs(quantity)).append(" ");
		if(side == LegSide.BUY_SIDE)
			qtyStr.append("1");
		else if(side == LegSide.SELL_SIDE)
			qtyStr.append("2");
		setField("X5", qtyStr.toString());
	}

	public Externals(int legIndex, StasMessage m, String exchange)
	{
		super("Dummy");
		// Fields are loaded from the message before legIndex and exchange are set; a null exchange
		// throws NullPointerException at toLowerCase.
		handle(m, null);
		this.legIndex = legIndex;
		this.exchange = exchange.toLowerCase();
	}
	
	public Externals(int legIndex, String exchange)
	{
		super("Dummy");
		this.legIndex = legIndex;
		this.exchange = exchange.toLowerCase();
	}

	public String getMainCode()
	{
		return getContractTypeFinder(exchange).getValue(this);
	}
	
	public void setMainCode(String code)
	{
		getContractTypeFinder(exchange).setValue(this, code);
	}
	
	public String getLegType()
	{
		String mainCode = getLegTypeFinder(exchange).getValue(this);
		// Strips a trailing y, q or p only when the main code starts with M; leg type "ABCp" with
		// main code "M..." gives "ABC".
		if((mainCode.endsWith("y") || mainCode.endsWith("q") || mainCode.endsWith("p")) && getMainCode().startsWith("M"))
			return mainCode.substring(0, mainCode.length()-1);
		
		return mainCode;
	}
	
	public void setLegType(String text)
	{
		getLegTypeFinder(exchange).setValue(this, text);
	}
	
	private ValueFinder getLegTypeFinder(String exchangeCode)
	{
		// The exchange code is not consulted; every exchange shares one finder.
		return DEFAULT_STRATEGYLEG_TYPE_FINDER;
	}
	
	private static ValueFinder getContractTypeFinder(String exchangeCode)
	{
		return DEFAULT_CONTRACT_TYPE_FINDER;
	}
	
	public String getInstrumentCode()
	{
		String fld = getField("X4");
		if(fld == null)
			return null;
		
		fld = fld.trim();
		// Only the first space-separated word of the trimmed X4 is returned, so " XYZ 12" gives
		// "XYZ".
		if(fld.contains(" "))
			fld = fld.split(" ")[0];
		return fld;
	}
	
	public void setInstrument(String code)
	{
		setField("X4", code);
	}
	
	public String getInstrument()
	{
		return getField("X4");
	}
	
	public void setInstrumentRaw(String code)
	{
		setField("X4", code);
	}
	
	public int getDelta()
	{
		String fld = getField("X5");
		if(fld == null || fld.isEmpty())
			return 0;
		
		// The amount is the text before the first space; a non-digit there gives 0 with a warning,
		// and an empty lead, as in " 1", gives 0.
		String val = fld.split(" ")[0];
		if(val.isEmpty())
			return 0;
		
		for(char ch : val.toCharArray())
		{
			if(!Character.isDigit(ch))
			{
				logger.warn("Delta " + val + " is invalid : " + this.toString());
				return 0;
			}
		}
		
		return Integer.parseInt(val);
	}
	public void setDelta(int legDelta)
	{
		StringBuilder deltaStr = new StringBuilder();
		deltaStr.append(Math.abs(legDelta)).append(" ");
		// The sign picks the side: 7 gives "7 1", -7 gives "7 2", and 0 falls to sell as "0 2".
		if(legDelta > 0)
			deltaStr.append("1");
		else 
			deltaStr.append("2");
		setField("X5", deltaStr.toString());
	}
	
	public void setQuantityForSide(int legQuantity, LegSide legSide)
	{
		StringBuilder quantityStr = new StringBuilder();
		quantityStr.append(Math.abs(legQuantity)).append(" ");
		// Unlike setQuantity, any side other than BUY_SIDE, including UNKNOWN, writes 2.
		if(legSide == LegSide.BUY_SIDE)
			quantityStr.append("1");
		else 
			quantityStr.append("2");
		setField("X5", quantityStr.toString());
	}
	
	public boolean isFuture()
	{
		String isFuture = FUTURE_TYPE_FINDER.getValue(this);
		if(isFuture != null && !isFuture.isEmpty() && isFuture.startsWith("F"))
			return true;
		else 
			return false;
	}
	
	public Character getVersionNumber()
	{
		String verStr = OPTION_VERSION_NUMBER_FINDER.getValue(this);
		
		if(verStr != null && !verStr.isEmpty())
		{
			Character c = verStr.charAt(0);
			// Returns null when X5 is empty or its first character is neither a letter nor a
			// digit.
			if(Character.isLetterOrDigit(c))
				return c;
		}
		return null;
	}
	
	public Character getSessionIdentifier()
	{
		String verStr = FUTURE_SESSION_IDENTIFIER_FINDER.getValue(this);
		
		if(verStr != null && !verStr.isEmpty())
		{
			Character c = verStr.charAt(0);
			if(Character.isLetterOrDigit(c))
				return c;
		}
		return null;
	}
	
	public Character getExerciseType()
	{
		String ex = OPTION_EXERCISE_TYPE_FINDER.getValue(this);
		if(ex != null && !ex.isEmpty())
			return ex.charAt(0);
		else 
			return null;
	}
	
	public Character getGroupExerciseType()
	{
		String ex = OPTION_GROUP_EXERCISE_TYPE_FINDER.getValue(this);
		if(ex != null && !ex.isEmpty())
			return ex.charAt(0);
		else 
			return null;
	}
	
	public LegSide getBuySell()
	{
		String buySell = STRATEGY_BUY_SELL_FINDER.getValue(this);
		if(buySell != null && !buySell.isEmpty())
		{
			// Only the exact texts "1" and "2" map to a side; anything else or a missing X5 gives
			// UNKNOWN.
			if(buySell.equals("1"))
				return LegSide.BUY_SIDE;
			else if(buySell.equals("2"))
				return LegSide.SELL_SIDE;
			else 
				return LegSide.UNKNOWN;
		}
		else
			return LegSide.UNKNOWN;
	}
	
	public boolean isCashSettled()
	{
		String ex = CASH_SETTLED_FINDER.getValue(this);
		if(ex != null && !ex.isEmpty())
			return ex.charAt(0) == 'C' ? true : false;
		else 
			return false;
	}
	
	@Override
	public String toString()
	{
		return 
				"X1=" + getField("X1") + " : " + 
				"X2=" + getField("X2") + " : " + 
				"X3=" + getField("X3") + " : " + 
				"X4=" + getField("X4") + " : " + 
				"X5=" + getField("X5");
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean equal = false;
		
		if(obj instanceof Externals)
		{
			Externals other = (Externals)obj;
			// Fields are compared by content, with two missing fields counted equal and a missing
			// one unequal to any present one.
			equal = (
				legIndex == other.legIndex &&
				valuesEqual(exchange, other.exchange) &&
				valuesEqual(getField("X1"), other.getField("X1")) &&
				valuesEqual(getField("X2"), other.getField("X2")) &&
				valuesEqual(getField("X3"), other.getField("X3")) &&
				valuesEqual(getField("X4"), other.getField("X4")) &&
				valuesEqual(getField("X5"), other.getField("X5"))
			);
		}
		
		return equal;
	}

	private boolean valuesEqual(String str1, String str2)
	{
		if(str1 != null)
			return str1.equals(str2);
		else
			return str1 == str2;
	}
	
	/**
	 * Maps a field number 0 to 4 onto X1 to X5, any other number onto X1, and works on the window
	 * of length characters starting at startPos.
	 */
	private static class ValueFinder
	{
		String key;
		int startPos;
		int length;
		
		ValueFinder(int externalNum, int startPos, int length)
		{
			switch(externalNum)
			{
				case 0 : key = "X1"; break;
				case 1 : key = "X2"; break;
				case 2 : key = "X3"; break;
				case 3 : key = "X4"; break;
				case 4 : key = "X5"; break;
				default : key = "X1"; break;
			}
			this.startPos = startPos;
			this.length = length;
		}
		
		String getValue(Externals ext)
		{
			String value = ext.getField(key);
			// A missing field or one no longer than startPos reads as empty; a shorter one is cut
			// at its end, so start 0 and width 9 on "FUT" give "FUT".
			if(value == null || value.length() <= startPos)
				return "";
			
			int endPos = Math.min(this.length + this.startPos, value.length());
			return value.substring(startPos, endPos);
		}
		
		void setValue(Externals ext, String value)
		{
			setValue(ext, value, startPos);
		}
		
		void setValue(Externals ext, String value, int startPos)
		{
			int endPos = this.length + startPos;
			String fieldValue = ext.getField(key);
			if(fieldValue == null)
				fieldValue = "";
			int insertPos = startPos;
			
			// A field shorter than the start is padded with spaces so the prefix can be taken.
			while(insertPos > fieldValue.length())
			{
				fieldValue += ' ';
			}
			
			String prefix = "";
			String postfix = "";
			
			if(insertPos > 0)
				prefix = fieldValue.substring(0, insertPos);
			
			// The whole window is replaced, not overwritten in place: with field "ABCDEFGHIJ",
			// start 1, width 8 and value "xy", prefix "A" and postfix "J" give "AxyJ".
			if(endPos < fieldValue.length())
			{
				postfix = fieldValue.substring(endPos);
			}
			
			if(value.length() > this.length)
			{
				value = value.substring(0, this.length);
			}
			
			ext.setField(key, prefix+value+postfix);
		}
	}
	
	private static class StrategyLegTypeFinder extends ValueFinder
	{
		StrategyLegTypeFinder()
		{
			super(0, 0, 8);
		}
		
		@Override
		String getValue(Externals ext)
		{
			String value = ext.getField(key);
			
			if(value == null)
				return "";
			
			int spos = startPos;
			// For leg 0 the window starts one character later, in both reading and writing.
			if(ext.legIndex == 0)
				spos += 1;
			int endPos = Math.min(this.length + spos, value.length());
			if(value.isEmpty() || value.length() < endPos)
				return "";
			return value.substring(spos, endPos);
		}
		@Override
		void setValue(Externals ext, String value)
		{
			super.setValue(ext, value, ext.legIndex == 0 ? this.startPos+1 : this.startPos);
		}
	}
	
	private static class StrategyRatioFinder extends ValueFinder
	{
		StrategyRatioFinder()
		{
			super(4, 0, 2);
		}
		
		@Override
		String getValue(Externals ext)
		{
			String value = ext.getField(key);
			if(value == null || value.length() <= startPos)
				return "";
			
			int endPos = this.startPos;
			
			char[] chars = value.toCharArray();
			
			// The digit count starts at the first character of the field; "12 1" ends the run at 2
			// and returns "12".
			for(char ch : chars)
			{
				if(Character.isDigit(ch))
					endPos++;
				else 
					break;
			}
			
			return value.substring(this.startPos, endPos);
		}
	}
	
	private static class StrategyBuySellFinder extends ValueFinder
	{
		StrategyBuySellFinder()
		{
			super(4, 2, 1);
		}
		
		@Override
		String getValue(Externals ext)
		{
			String value = ext.getField(key);
			if(value == null || value.length() <= startPos)
				return "";
			
			int pos = 0;
			char[] chars = value.toCharArray();
			
			// pos ends just past the first non-digit, so the side is the character after it: "12
			// 1" stops at the space, pos is 3, and "1" is returned.
			for(char ch : chars)
			{
				if(!Character.isDigit(ch))
				{
					pos++;
					break;
				}
				else
					pos++;
			}
			
			// A field made only of digits, or whose first non-digit is its last character, has no
			// side and is logged.
			if(pos < value.length())
			{
				return value.substring(pos++, pos);
			}
			else
			{
				logger.info("Buy/Sell couldn't be read. X5 = " + value);
			}
			
			return "";
		}
	}
	
	private static class StrategyThirdWednesdayFinder extends ValueFinder
	{
		StrategyThirdWednesdayFinder()
		{
			super(4, 5, 1);
		}
	}
	
	private static class OptionExcerciseTypeFinder extends ValueFinder
	{
		OptionExcerciseTypeFinder(int startPos)
		{
			super(4, startPos, 1);
		}
	}
	
	private static class OptionVersionNumberFinder extends ValueFinder
	{
		OptionVersionNumberFinder()
		{
			super(4, 0, 1);
		}
	}
	
	private static class FutureTypeFinder extends ValueFinder
	{
		FutureTypeFinder()
		{
			super(0, 0, 1);
		}
	}

	private static class FutureSessionIdentifierFinder extends ValueFinder
	{
		FutureSessionIdentifierFinder()
		{
			super(4, 0, 1);
		}
	}
	
	private static class CashSettledFinder extends ValueFinder
	{
		CashSettledFinder()
		{
			super(4, 3, 1);
		}
	}
	
	public String getExchange()
	{
		return exchange;
	}
	public String getFieldByIndex(int index)
	{
		// Indexes 1 to 4 give X2 to X5 and any other index gives X1, matching ValueFinder's
		// numbering.
		switch(index)
		{
			case 1:
				return getField("X2");
			case 2:
				return getField("X3");
			case 3:
				return getField("X4");
			case 4:
				return getField("X5");
			default:
				return getField("X1");
		}
	}
}
