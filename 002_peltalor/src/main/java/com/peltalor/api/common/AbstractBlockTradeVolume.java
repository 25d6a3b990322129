/*
 * Holds one block trade volume reading: its type, lot count, whether it is cumulative, and its
 * time. The constructor sets these and nothing here changes them afterwards, so subclasses only
 * inherit the getters and the volume-only toString.
 */
package com.peltalor.api.common;

import com.peltalor.api.BlockTradeVolume;

import java.util.Date;

public abstract class AbstractBlockTradeVolume implements BlockTradeVolume
{
	private boolean cumulative;
	private int volume;
	private BlockTradeVolume.Type type;
	private Date time;
	
	public AbstractBlockTradeVolume(BlockTradeVolume.Type type,
			int volume, boolean cumulative, Date time)
	{
		// The Date reference is stored as given, so changes the caller makes to that Date later
		// show through getTime.
		this.time = time;
		this.type = type;
		this.volume = volume;
		this.cumulative = cumulative;
	}

	public BlockTradeVolume.Type getType()
	{
		return type;
	}

	public int getVolume()
	{
		return volume;
	}
	
	public boolean isCumulative()
	{
		return cumulative;
	}

	public Date getTime()
	{
		return time;
	}

	/**
	 * @return The volume as a string
	 */
	public String toString()
	{
		// Prints the volume alone, e.g. a volume of 250 gives "250"; type, time and the cumulative
		// flag are left out.
		return "" + getVolume();
	}
	
	
	
}
