package com.peltalor.generalgui.sorting;

import com.peltalor.generalgui.util.AbstractChainable;
import com.peltalor.generalgui.util.Chainable;

/**
 * The instantiable concrete classes that implement this class know what two ChainComparator objects can be compared and will define
 * the behaviour of two ChainComparator objects so that they are comparable.
 */
public abstract class AbstractChainComparator extends AbstractChainable implements ChainComparator {
	
	/**
	 * Base for chain comparators: each link decides ties it can't break by passing them to the
	 * next link.
	 */
	private Chainable next = null;
	/**
	 * Anything other than DESCENDING takes the ascending branch when subclasses compare.
	 */
	private int direction = ASCENDING;

	/**
	 * Creates a new AbstractChainComparator object. Here the constructor will delegate the super's constructor.
	 * 
	 * @param argname the name of the ChainComparator object.
	 */
	public AbstractChainComparator( String argname ) {
		
		super( argname );
	}

	/**
	 * Compares the representation(s) of the order(s) that need to be compared.
	 * 
	 * @param o1 the representation of the first order to compare.
	 * @param o2 the representation of the second order to compare.
	 * 
	 * @return the result of the chained comparison.
	 */
	public int compare( Object o1, Object o2 ) {
		
		// Comparator calls go through the chain, so a comparator's position in the chain affects
		// the sort.
		return compareChained( o1, o2 );
	}
	
	/**
	 * Method that returns the next ChainComparator object.
	 * 
	 * @return the next ChainComparator object in the chain.
	 */
	public ChainComparator getNextComparator() {
		
		return (ChainComparator)getNext();
	}
	
	/**
	 * Sets the sort direction.
	 * 
	 * @param argDirection the new direction, either <CODE>ASCENDING</CODE> or <CODE>DESCENDING</CODE>.
	 */
	public void setDirection( int argDirection ) {

		direction = argDirection;
	}
	
	/**
	 * Returns the sort direction.
	 * 
	 * @return the direction of this <CODE>ChainComparator</CODE> - <CODE>ASCENDING</CODE> (which will be
	 * <CODE>1</CODE>) or <CODE>DESCENDING</CODE> (which will be <CODE>2</CODE>).
	 */	
	public int getDirection() {

		return direction;
	}

	/**
	 * Method that returns the chain comparator to compare against.
	 * 
	 * @param argOne the one as an Object to compare.
	 * @param argTwo the other object to compare against.
	 * 
	 * @return the result of calling <I>compareChained</I> on the next chain comparator, or <CODE>0</CODE> if this is
	 * the last one or the next one cannot compare the objects.
	 */
	public int compareNext( Object argOne, Object argTwo ) {
		
		// The end of the chain treats the pair as equal.
		if( isLast() ) {
			return 0;
		}
		
		int result = 0;
		ChainComparator nextComp = getNextComparator();
		
		/*
		 * This asks the nextComperator of the chain whether or not it can compare these two - and if
		 * the answer is no then it MUST return 0 */

		if( nextComp.canCompare( argOne, argTwo ) == 1 ) {
			result = nextComp.compareChained( argOne, argTwo );
		}
		return result;
	}
}
