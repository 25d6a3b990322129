/*
 * A price update message under the identifier PRICE_UPDATE that exposes market data fields by key.
 * The constants are the field keys; the getters return each field's raw text with no parsing, so
 * callers convert prices and volumes themselves and must handle whatever getField gives for an
 * absent field. isComposite alone reads a yes/no flag.
 */
package com.peltalor.stas;

public class PriceUpdateMessage extends AbstractStasObject
{
	public static final String ID = "PRICE_UPDATE";
	
	public static final String COMPOSITE = "Comp";
	public static final String HIGH = "High";
	public static final String LOW = "Low";
	public static final String OPEN = "Open";
	public static final String CLOSE = "Close";
	public static final String INDICIVITE_VOL = "IndVol";
	public static final String REF_PRICE = "RefPrice";
	public static final String NARIYUKI = "Nariyuki";
	public static final String IMPLIED_BID = "ImpliedBid";
	public static final String IMPLIED_ASK = "ImpliedAsk";
	public static final String IMPLIED_BID_VOL = "ImpliedBidVol";
	public static final String IMPLIED_ASK_VOL = "ImpliedAskVol";
	public static final String RFQ_VOL = "RfqVol";
	public static final String MARKET_STATUS = "MarketStatus";
	public static final String PATS_SETTLEMENT = "Psp";
	public static final String UPPER_LIMIT = "UpperLimit";
	public static final String LOWER_LIMIT = "LowerLimit";
	public static final String TICK_DISTANCE = "TickDist";
	public static final String YSDP = "Ydsp";
	public static final String TSP = "Tsp";
	public static final String INT_MINUTE_MARKET = "IntMinuteMarket";
	public static final String FINAL_MINUTE_MARKET = "FinalMinuteMarket";
	public static final String EFP_TRADE_VOL = "EfpTradeVol";
	public static final String EFS_TRADE_VOL = "EfsTradeVol";
	public static final String BLOCK_TRADE_VOL = "BlockTradeVol";
	public static final String EFP_CUMULATIVE_VOL = "EfpCumulativeVol";
	public static final String EFS_CUMULATIVE_VOL = "EfsCumulativeVol";
	public static final String BLOCK_CUMULATIVE_VOL = "BlockCumulativeVol";
	
	/**
	 * Binds this class to the same ID its constructor passes up, through ClassMessageHandler2.
	 */
	public static final MessageType<PriceUpdateMessage> MESSAGE_HANDLER = new ClassMessageHandler2<PriceUpdateMessage>(PriceUpdateMessage.class, null, ID);

	public PriceUpdateMessage()
	{
		super(ID);
	}

	public boolean isComposite()
	{
		// The Comp field is read with isYes rather than returned as text.
		return isYes(COMPOSITE);
	}

	public String getBlockCumulativeVol()
	{
		return getField(BLOCK_CUMULATIVE_VOL);
	}

	public String getBlockTradeVol()
	{
		return getField(BLOCK_TRADE_VOL);
	}

	public String getClose()
	{
		return getField(CLOSE);
	}

	public String getEfpCumulativeVol()
	{
		return getField(EFP_CUMULATIVE_VOL);
	}

	public String getEfpTradeVol()
	{
		return getField(EFP_TRADE_VOL);
	}

	public String getEfsCumulativeVol()
	{
		return getField(EFS_CUMULATIVE_VOL);
	}

	public String getEfsTradeVol()
	{
		return getField(EFS_TRADE_VOL);
	}

	public String getHigh()
	{
		return getField(HIGH);
	}

	public String getImpliedAsk()
	{
		return getField(IMPLIED_ASK);
	}

	public String getImpliedAskVol()
	{
		return getField(IMPLIED_ASK_VOL);
	}

	public String getImpliedBid()
	{
		return getField(IMPLIED_BID);
	}

	public String getImpliedBidVol()
	{
		return getField(IMPLIED_BID_VOL);
	}

	public String getLow()
	{
		return getField(LOW);
	}

	public String getLowerLimit()
	{
		return getField(LOWER_LIMIT);
	}

	public String getMarketStatus()
	{
		return getField(MARKET_STATUS);
	}

	public String getPatsSettlement()
	{
		return getField(PATS_SETTLEMENT);
	}

	public String getOpen()
	{
		return getField(OPEN);
	}

	public String getRefPrice()
	{
		return getField(REF_PRICE);
	}

	public String getRfqVol()
	{
		return getField(RFQ_VOL);
	}

	public String getTsp()
	{
		return getField(TSP);
	}

	public String getUpperLimit()
	{
		return getField(UPPER_LIMIT);
	}

	public String getYsdp()
	{
		return getField(YSDP);
	}
}
