/*
 * A price change message: price text, volume change defaulting to 0, an at-best flag and a side.
 */
package com.peltalor.stas;

public class PriceChangeMessage extends AbstractStasObject
{
	public static final String ID = "PRICE_CHANGE";
	
	public static final String VOLUME_CHANGE = "VolChange";
	public static final String AT_BEST = "AtBest";
	
	public static final MessageType<PriceChangeMessage> MESSAGE_HANDLER = new ClassMessageHandler2<PriceChangeMessage>(PriceChangeMessage.class, null, ID);

	public PriceChangeMessage()
	{
		super(ID);
	}

	public String getPrice()
	{
		return getField("Pr");
	}

	public int getVolumeChange()
	{
		return getInt(VOLUME_CHANGE, 0);
	}
	
	public boolean isAtBest()
	{
		return isYes(AT_BEST);
	}
	
	public OrderSide getBuySell()
	{
		// Only "1" means buy; any other value, or none, gives SELL.
		return "1".equals(getField("BS")) ? OrderSide.BUY : OrderSide.SELL;
	}
}
