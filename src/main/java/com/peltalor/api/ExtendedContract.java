/*
 * A contract that can also report how many strikes it has.
 */
package com.peltalor.api;

public interface ExtendedContract extends Contract
{
	public int getStrikeCount(); 
}
