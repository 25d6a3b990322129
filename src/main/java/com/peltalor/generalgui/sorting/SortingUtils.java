package com.peltalor.generalgui.sorting;

/**
 * Comparison helpers shared by the order comparators.
 */
public class SortingUtils {

	/**
	 * Compares two whole numbers without the overflow subtraction could cause.
	 */
	public static int compare( int i1, int i2 ) {

		// Example: compare(Integer.MIN_VALUE, 1) gives -1, where MIN_VALUE - 1 would wrap to a
		// positive result.
		return ( i1 < i2 ) ? -1 : (( i1 == i2 ) ? 0 : 1 );
	}

	public static int compare( double d1, double d2 ) {

		// Double.compare puts NaN above every value and -0.0 below 0.0.
		return Double.compare( d1, d2 );
	}

	/**
	 * Returns the decimal value of the character, or <CODE>-1</CODE> when it is not a digit.
	 */
	public static int getDigitValue( char ch ) {

		return Character.digit( ch, 10 );
	}
}
