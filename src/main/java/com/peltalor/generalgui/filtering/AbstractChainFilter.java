package com.peltalor.generalgui.filtering;

import com.peltalor.generalgui.util.AbstractChainable;
import com.peltalor.util.Filter;

/**
 * Links in a chain: an object is accepted only if every filter from this one to the end of the
 * chain matches it.
 */
public abstract class AbstractChainFilter extends AbstractChainable implements Filter
{
	/**
	 * Accepted.
	 */
	public static final boolean ACCEPTED = true;

	/**
	 * Rejected.
	 */
	public static final boolean REJECTED = false;

	/**
	 * Creates a filter with the given description.
	 * @param description The description.
	 */
	public AbstractChainFilter(final String description)
	{
		super(description);
	}

	/**
	 * Accepts if this filter matches and the rest of the chain accepts.
	 * @param object The object to filter.
	 * @return True if accepted.
	 */
	@Override
	public boolean accepts(final Object object)
	{
		// Checking stops at the first filter that does not match, so later filters are not called
		// for that object.
		if (matches(object))
		{
			if (isLast())
			{
				return ACCEPTED;
			}
			// Assumes every next link is a Filter.
			return ((Filter)getNext()).accepts(object);
		}
		// Not accepted is rejected
		return REJECTED;
	}

	/**
	 * matches.
	 * @param object The object.
	 * @return True if matched.
	 */
	public abstract boolean matches(Object object);
}
