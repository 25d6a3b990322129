package com.peltalor.generalgui.sorting;

import java.util.Vector;

/**
 * Adds the given month names to a vector shared by all instances.
 */
class MonthHolder {

	/**
	 * The list is static, so every constructor call appends again and entries can repeat across
	 * instances.
	 */
	private static Vector vect = new Vector( 12 );

	MonthHolder( String[]in) {

		for( int i=0;i<in.length;i++) {
			vect.add( in[i] );
		}

		vect.trimToSize();
	}
}
