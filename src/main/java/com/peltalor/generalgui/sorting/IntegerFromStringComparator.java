package com.peltalor.generalgui.sorting;

import com.peltalor.util.logging.Debug;

/**
 * <CODE>AbstractChainable</CODE> Comparator for comparing Strings that hold integers. Strings that are not
 * parsable as integers are compared case-insensitively; other objects are treated as equal.
 *
 * @see com.peltalor.generalgui.util.AbstractChainable
 */
public class IntegerFromStringComparator extends AbstractChainComparator {

	public IntegerFromStringComparator() {
		
		super( "No name required" );
	}
	
	/**
	 * Checks whether the passed in values can be cast to Strings that
	 * can be parsed into Integers.
	 * 
	 * @param o1 the object to check if it is numeric
	 * 
	 * @param o2 the object to check if it is numeric
	 */
	public int canCompare( Object o1, Object o2 ) {

		// The casts throw for non-Strings and the parse throws for non-numeric text; both mean
		// code 2, "cannot compare".
		try {
			new Integer( (String)o1 );
			new Integer( (String)o2 );
			return 1;
		} catch( NumberFormatException e ) {
			return 2;
		} catch( ClassCastException e ) {
			return 2;
		}		
	}
	
	/**
	 * Desigened for Strings that the Integers can be parsed on. Non-numeric Strings
	 * are compared ignoring case and other objects return 0.
	 */
	public int compareChained( Object o1, Object o2 ) {

		// For example, "10" against "9" compares numerically and gives 1, while "a10" against "A9"
		// compares as text.
		if( canCompare( o1, o2 ) == 2 ) {
			if( o1 instanceof String && o2 instanceof String ) {
				return ((String)o1).compareToIgnoreCase( (String)o2 );
			} else {
				return 0; //can not be sure of how to sort
			}
		}

		try {
			// Integer.compareTo avoids the overflow that subtracting the values could cause.
			return new Integer( (String)o1 ).compareTo( new Integer( (String)o2 ));
		} catch( NumberFormatException e ) {
			Debug.logWarning( "Somehow a NumberformatException has occured in the parsing of the ShortOrderID's The code has NOT stopped working. This is a non-fatal error",this);
			return 0;
		}
	}
	
	public String toString() {
		
		return describe( "" );
	}
	
	public String describe( String postfix ) {
		
		return describe();
	}
}
