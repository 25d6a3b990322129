package com.peltalor.generalgui.util;

import org.apache.log4j.Logger;

public abstract class AbstractChainable implements Chainable
{
	public static Logger logger = Logger.getLogger( AbstractChainable.class );

	private String identifier         = "";
	private Chainable next            = null ;
	private boolean linked            = false ;


	/**
	 * The name is kept as given, so a null name leaves identifier null and matchesName then never
	 * matches.
	 */
	public AbstractChainable(String name)
	{
	    identifier = name;
	}


	/**
	 * @param chain item to add in to the chain
	 */
	@Override
	public void setNext(Chainable chain)
	{
        this.next = chain;
        // Once any item is set as next, even null, this item no longer reports itself as last.
        linked = true;
	}


	/**
	 * @param desiredName name of item we have to find
	 * @return true if found, false if not found
	 */
	@Override
	public boolean matchesName(final String desiredName )
	{
		// Comparison ignores case, and a null on either side always counts as different.
		boolean isTheSame = NAMES_ARE_DIFFERENT;

		if( ( desiredName == null ) || ( identifier == null ) )
		{
		    return isTheSame;
        }

		if(    identifier.equalsIgnoreCase( desiredName ) )
		{
		    isTheSame = NAMES_ARE_THE_SAME;
        }

		return isTheSame;
	}


	public Chainable getNext()
	{
		return next;
	}


	public boolean isLast()
	{
		// Depends only on whether setNext was ever called, not on whether next is null.
		return ( linked == false );
	}


	/**
	 * We are a chainable, so we will have a name
	 * So we add this name to the describe method
	 *
	 * @return a String with the name of this chain in it
	 */
	public String getName2()
	{
		return( identifier );
	}


	/**
	 * @return a string describing this chainable
	 */
	public String describe()
	{
		StringBuffer buf = new StringBuffer(  " :Name of Chainable >" );
			         buf.append( getName2() );
			         buf.append( "< " );

	   if( isLast() )
	   {
		   buf.append( " : Last in the chain " );
	   }

       return( buf.toString() );
	}



}
