/*
 * Helpers for FIX algo parameters. It maps each tag constant to its FIX tag number and decides
 * whether a value must be sent, dropping empty option strings and zero numbers. It also finds a
 * tag by its id and converts the slice-to-market time between minutes and "0H:MM" text, held
 * between 0 and 300 minutes.
 */
package com.peltalor.api;

import java.util.List;

public class FixAlgoUtil
{
	// max slice time is 5 hours
	public static final int MAX_SLICE_TIME_TO_MARKET = 5*60; // minutes
	public static final int MAX_PERCENT_VALUE = 100;
	public static final int MAX_PEG_OFFSET_OVERRIDE = 20;
	
	public static final String SLICE_OPTION = "OVERRIDE";
	public static final String THRESHOLD_MAX_QTY_OPTION = "MAX_QTY";
	public static final String THRESHOLD_EMPTY_OPTION = "";
	
	public enum FixTagID {
		VOLUME, START_TIME, END_TIME, THRESHOLD_TYPE, THRESHOLD_VALUE ,CONVERT_SLICE_TIME_TO_MARKET_OPTION, SLICE_TIME_TO_MARKET, PEG_OFFSET_OVERRIDE;
		
		/**
		 * Gives the FIX tag number as text, which is compared with AlgoTag.getTag(). The fallback
		 * to the constant name is reached only by a constant that has no case.
		 */
		public String tagID() {
			switch(this) {
			case VOLUME: return "38";
			case START_TIME: return "6062";
			case END_TIME: return "6063";
			case THRESHOLD_TYPE: return "6273";
			case THRESHOLD_VALUE: return "6274";
			case CONVERT_SLICE_TIME_TO_MARKET_OPTION: return "6275";
			case SLICE_TIME_TO_MARKET: return "6283";
			case PEG_OFFSET_OVERRIDE: return "6271";
			}
		return super.toString();
		}

	}

	/**
	 * Starts as true. The two option tags are dropped when their value's text is empty, and the
	 * three numeric tags are dropped when the value is 0. A numeric tag's value must be an
	 * Integer, or the cast throws ClassCastException.
	 */
	public static boolean isValueRequired(AlgoValue value) {
		boolean requiredToProcess = true;
		String tag = value.getTag().getTag();
		Object valueObject = value.getValue();

		if(tag.equals(FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID())) {
			if("".equals(valueObject.toString())) {
				requiredToProcess = false;
			}
		}
		else if(tag.equals(FixTagID.THRESHOLD_TYPE.tagID())) {
			if("".equals(valueObject.toString())) {
				requiredToProcess = false;
			}
		} 
		else if(tag.equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID())
				|| tag.equals(FixTagID.SLICE_TIME_TO_MARKET.tagID())
				|| tag.equals(FixTagID.THRESHOLD_VALUE.tagID())) {
			int tagValue = ((Integer)valueObject).intValue();

			if(tagValue == 0) {
				requiredToProcess = false;
			}
		}
		return requiredToProcess;
	}

	/**
	 * Returns the first tag whose id matches exactly, or null when none does.
	 */
	public static AlgoTag findTag(List<AlgoTag> algoTags, String tag) {

		for (AlgoTag algoTag:algoTags) {
			if (algoTag.getTag().equals(tag)) {
				return algoTag;
			}
		}
		return null;
	}

	/**
	 * Worked cases: 75 gives hours 1 and minutes 15, so "01:15"; 5 gives "00:05"; 400 is clamped
	 * to 300, giving "05:00"; -3 gives "00:00". Hours never exceed 5, so the leading "0" always
	 * yields two digits.
	 */
	public static String formatSliceTime(int minutes) {

		// Limit input
		int hours = 0;
		if (minutes < 0) {
			minutes = 0;
		} else if (minutes > MAX_SLICE_TIME_TO_MARKET) {
			minutes = MAX_SLICE_TIME_TO_MARKET;
		}

		// Format output
		hours = minutes / 60;
		minutes = minutes % 60;
		String minutePadding = "";
		if (minutes < 10) {
			minutePadding= "0";
		}
		return "0" + hours + ":" + minutePadding + minutes;
	}


	/**
	 * "2:30" gives 150. "3" has no minutes part, so string[1] throws, minutes fall back to 0 and
	 * the result is 180. ":" splits to an empty array and gives 0, and non-numeric parts count as
	 * 0.
	 */
	public static int parseSliceTime(String text) {
		String[] string = text.split(":");
		int formatMinutes = 0;

		if (string != null && string.length > 0) {
			int hour = 0;
			int minutes = 0;
			try {
				hour = Integer.valueOf(string[0]);
				if (hour > 5) {
					hour = 5;
				} else if (hour < 0) {
					hour = 0;
				}
			} catch (Exception ex) {
				hour = 0;
			}
			try {
				minutes = Integer.valueOf(string[1]);
				if (minutes > 59) {
					minutes = 59;
				} else if (minutes < 0) {
					minutes = 0;
				}
			} catch (Exception ex) {
				minutes = 0;
			}
			formatMinutes = (hour*60) + minutes;

			// This clamp is still needed because hour 5 with up to 59 minutes can reach 359, as in
			// "7:10", which becomes 5 and then 310 before clamping to 300.
			if (formatMinutes > FixAlgoUtil.MAX_SLICE_TIME_TO_MARKET) {
				formatMinutes = FixAlgoUtil.MAX_SLICE_TIME_TO_MARKET;
			}
		}
		return formatMinutes;
	}
	
	/**
	 * True only for the exact text "OVERRIDE"; null gives false.
	 */
	public static boolean isSliceOverride(String option) {
		boolean override = false;
		
		if(SLICE_OPTION.equals(option)) {
			override = true;
		}
		return override;
	}
	
	/**
	 * Returns true when the option is anything other than "", including null.
	 */
	public static boolean isNonEmpty(String option) {
		boolean nonEmpty = false;
		
		if(!THRESHOLD_EMPTY_OPTION.equals(option)) {
			nonEmpty = true;
		}
		return nonEmpty;
	}
}
