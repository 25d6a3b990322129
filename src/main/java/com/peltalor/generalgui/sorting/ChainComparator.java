package com.peltalor.generalgui.sorting;

import com.peltalor.generalgui.util.Chainable;

import java.util.Comparator;

/**
 * This interface represents order data object's that can be successfuly compared.
 * This <B>interface</B> does <B>not</B> make any assumption about the<I> type </I> of
 * data that needs to be compared, it just <I>defines a simple behaviour of a comparator, and
 * defines simple behaviour for <I>all</I> comparators that MUST be implemented</I>.
 */
public interface ChainComparator extends SortingProperties, Chainable, Comparator {
	/**
	 * Methods that defines a very basic behaviour of comparators i.e. if the type of 
	 * the two objects can be compared
	 * 
	 * @param o1 the object to see if o1 can be compared against o2
	 * 
	 * @param o2 the object to see if o1 can be compared against o2
	 */
	public int canCompare( Object o1, Object o2 );
	
	/**
	 * Returns the next comparator in the chain.
	 * 
	 * @return Returns the next ChainComparator object.
	 * 
	 * @see com.peltalor.generalgui.util.Chainable
	 */
	public ChainComparator getNextComparator();
	
	/**
	 * Implemntations of this interface MUST have a method for setting the direction - forward
	 * or reverse sort order.
	 * 
	 * @param argDirection the int value for the direction of a forward or reverse sort order (<CODE>1</CODE> meaning ASCENDING and
	 * <CODE>2</CODE> meaning DESCENDING).
	 */
	public void setDirection( int argDirection );
	
	/**
	 * Implemntations of this interface MUST have a method for getting the direction - forward
	 * or reverse sort order.
	 *
	 * @return Returns the integer direction of the sort that is to be set.
	 */
	public int getDirection();
	
	/**
	 * Compares two objects, passing ties on to the next comparator in the chain.
	 * 
	 * @param o1 the first instance
	 * @param o2 and the second instance
	 */
	public int compareChained( Object o1, Object o2 );
}
