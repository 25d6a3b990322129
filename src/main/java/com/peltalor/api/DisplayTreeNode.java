package com.peltalor.api;

/**
 * A tree node that displays its full display name.
 *
 */
public class DisplayTreeNode extends AbstractTradable {
	
	@Override
	public String toString()
	{
		return getFullDisplayName();
	}
	
	@Override
	public int getSubObjectCount()
	{
		// This fixed sentinel is returned instead of a real sub-object count.
		return -999;
	}
}
