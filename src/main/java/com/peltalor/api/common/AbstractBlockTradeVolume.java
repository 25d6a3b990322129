/*
 * Keeps a block trade volume's type, volume, cumulative flag and time exactly as given to the
 * constructor, with no setters, and returns them through the BlockTradeVolume getters.
 */
package com.peltalor.api.common;

import com.peltalor.api.BlockTradeVolume;

import java.util.Date;

public abstract class AbstractBlockTradeVolume implements BlockTradeVolume {
	
	private Date time;
	private BlockTradeVolume.Type type;
	private int volume;
	private boolean cumulative;
	
	public AbstractBlockTradeVolume(BlockTradeVolume.Type type, int volume, boolean cumulative, Date time) {
		this.time = time;
		this.type = type;
		this.volume = volume;
		this.cumulative = cumulative;
		
	}

	/**
	 * @see com.peltalor.api.BlockTradeVolume#getType()
	 */
	public BlockTradeVolume.Type getType() {
		return type;
	}

	/**
	 * @see com.peltalor.api.BlockTradeVolume#getVolume()
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * @see com.peltalor.api.BlockTradeVolume#isCumulative()
	 */
	public boolean isCumulative() {
		return cumulative;
	}
	
	/**
	 * @see com.peltalor.api.BlockTradeVolume#getTime()
	 */
	public Date getTime() {
		return time;
	}
	
	public String toString() {
		// Prints only the bare volume number, such as "250", leaving out type, time and the
		// cumulative flag.
		return getVolume()+"";
	}
}
