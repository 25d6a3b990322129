package com.peltalor.api;

import java.util.ArrayList;

/** Interface for composite spec objects. */
public interface CompositeSpec extends Order
{

    /** retrieves the parent spec */
    public Order getParentSpec();

	/**
	 * Legs of this composite spec.
	 */
	public ArrayList<? extends LegSpec> getLegs();
}
