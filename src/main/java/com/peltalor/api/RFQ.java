/*
 * Holds one request for quote: tradable, price, old volume, time, type and side, all set in a
 * constructor and read through getters, with no setters.
 */
package com.peltalor.api;

import java.util.Date;

/**
 * A request for quote on a tradable. Its own Side enum hides com.peltalor.api.Side inside this
 * class.
 */
public class RFQ
{
	public static enum Type 
	{
		NORMAL,
		          INDICATIVE,
		          TRADABLE;
	}

	public static enum Side 
	{
		NONE,
		          BID,
		          OFFER,
		          TWOSIDED,
		          CROSS;
	}
	
	private Tradable tradable;
	private Price price;
	private int    oldVolume;
	private Date   time;
	private Type   type = Type.NORMAL;
	private Side   side = Side.NONE;

	/**
	 * Type stays NORMAL and side NONE from the field initializers.
	 */
	public RFQ(Tradable tradable, Price price, int oldVolume, Date time)
	{
		this.tradable = tradable;
		this.price = price;
		this.oldVolume = oldVolume;
		this.time = time;
	}
	
	/**
	 * Replaces both defaults with the given values, null included.
	 */
	public RFQ(Tradable tradable, Price price, int oldVolume, Date time, Type type, Side side)
	{
		this.tradable = tradable;
		this.price = price;
		this.oldVolume = oldVolume;
		this.time = time;
		this.type = type;
		this.side = side;
	}
	
	public int getOldVolume()
	{
		return oldVolume;
	}


	public Price getPrice()
	{
		return price;
	}

	public Date getTime()
	{
		return time;
	}

	public Tradable getTradable()
	{
		return tradable;
	}

	public Type getType() {
		return type;
	}

	public Side getSide() {
		return side;
	}
	
}
