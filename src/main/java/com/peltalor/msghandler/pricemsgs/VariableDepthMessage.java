/*
 * Reads and writes a market-depth record: exchange, contract and contract date, four 10-digit
 * volume totals, a timestamp, then counted lists of bids and asks. Each entry is an 11-character
 * price and a 10-digit volume. parse clears both lists and fills them from offset 0. write places
 * the same fields two bytes further on, takes the counts from the list sizes and returns the end
 * position. matchesFilter and getKey use the three identifying strings.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VariableDepthMessage extends PriceMessage {
	private final static int VOL_LEN = 10;
    private final static int PRICE_LEN = 11;
    private final static int TIMESTAMP_LEN = 14;    	
    private final static int SIZE_LEN = 2;       
    
    private final static int EXCHANGE_SIZE = 10;
    private final static int CONTRACT_SIZE = 10;    
    private final static int CONTRACTDATE_SIZE = 50;     
    
    /**
     * Offsets chain from 4: contract at 14, contract date at 24, totals at 74, 84, 94 and 104,
     * last traded price at 114, its volume at 125, timestamp at 135, bid count at 149, ask count
     * at 151 and entries at 153.
     */
    private final static int EXCHANGE_POS = 4; 	
    private final static int CONTRACT_POS = EXCHANGE_POS + EXCHANGE_SIZE;
    private final static int CONTRACTDATE_POS = CONTRACT_POS + CONTRACT_SIZE;
    private final static int TOTAL_BID_POS = CONTRACTDATE_POS + CONTRACTDATE_SIZE;
    /**
     * The 10 added here and in the next lines matches VOL_LEN, and the last traded price adds 11,
     * matching PRICE_LEN.
     */
    private final static int TOTAL_ASK_POS = TOTAL_BID_POS + 10;
    private final static int MARKET_BID_POS = TOTAL_ASK_POS + 10;
    private final static int MARKET_ASK_POS = MARKET_BID_POS + 10;
    private final static int LTP_POS = MARKET_ASK_POS + 10;
    private final static int LTP_VOL_POS = LTP_POS + 11;
    private final static int TIMESTAMP_POS = LTP_VOL_POS + 10;
    private final static int NUMB_OF_BIDS_POS = TIMESTAMP_POS + TIMESTAMP_LEN;
    private final static int NUMB_OF_ASKS_POS = NUMB_OF_BIDS_POS + SIZE_LEN;  
    /**
     * Bid entries start here, and ask entries follow right after the last bid, at 21 bytes each.
     */
    private final static int PRICES_POS = NUMB_OF_ASKS_POS + SIZE_LEN;
	
	private String exchange;
	private String contract;
	private String contractDate;

	private int totalBid;
	private int totalAsk;
	private int marketBid;
	private int marketAsk;		
    private Date timestamp;
	private List<PriceStruct> bids = new ArrayList<PriceStruct>();
	private List<PriceStruct> asks = new ArrayList<PriceStruct>();

	public VariableDepthMessage() {
		super(65);
	}
	
	public static class PriceStruct {
		public String price;
		public int vol;
		
		@Override
		public String toString() {
			return price + " (" + vol + ")";
		}
	}
	
	@Override
	public void parse(byte[] buffer) throws MessageException {						
		// Clearing first means each parse replaces the previous depth rather than adding to it.
		bids.clear();
		asks.clear();
		
		messageId = readInt(buffer, 0, 4);		
		exchange = readString(buffer, EXCHANGE_POS, EXCHANGE_SIZE);
		contract = readString(buffer, CONTRACT_POS, CONTRACT_SIZE);
		contractDate = readString(buffer, CONTRACTDATE_POS, CONTRACTDATE_SIZE);
		totalBid = readInt(buffer, TOTAL_BID_POS, VOL_LEN);
		totalAsk = readInt(buffer, TOTAL_ASK_POS, VOL_LEN);
		marketBid = readInt(buffer, MARKET_BID_POS, VOL_LEN);
		marketAsk = readInt(buffer, MARKET_ASK_POS, VOL_LEN);
		// The last traded price and its volume at offsets 114 to 134 are not read, so no field
		// holds them.
		timestamp = readDate(buffer, TIMESTAMP_POS, TIMESTAMP_LEN);	
		int nBids = readInt(buffer, NUMB_OF_BIDS_POS, SIZE_LEN);
		int nAsks = readInt(buffer, NUMB_OF_ASKS_POS, SIZE_LEN);
		
		int position = PRICES_POS;
		// With 2 bids this loop ends at 153 + 2 * 21 = 195, where the ask loop starts.
		for (int i = 0; i < nBids; i++) {
			PriceStruct priceStruct = new PriceStruct();
			priceStruct.price = readString(buffer, position, PRICE_LEN);
			position += PRICE_LEN;
			priceStruct.vol = readInt(buffer, position, VOL_LEN);
			position += VOL_LEN;
			bids.add(priceStruct);
		}

		for (int i = 0; i < nAsks; i++) {
			PriceStruct priceStruct = new PriceStruct();
			priceStruct.price = readString(buffer, position, PRICE_LEN);
			position += PRICE_LEN;
			priceStruct.vol = readInt(buffer, position, VOL_LEN);
			position += VOL_LEN;
			asks.add(priceStruct);
		}		
	}	
	
	@Override
	public int write(byte[] buffer) throws MessageException {
		// Written fields sit 2 bytes after their parse positions; LTP fields are not written
        writeInt(buffer, 2, 4, getMessageId());
        writeString(buffer, EXCHANGE_POS + 2, EXCHANGE_SIZE, getExchange());
        writeString(buffer, CONTRACT_POS + 2, CONTRACT_SIZE, getContract());
        writeString(buffer, CONTRACTDATE_POS + 2, CONTRACTDATE_SIZE, getContractDate());
        writeInt(buffer, TOTAL_BID_POS + 2, VOL_LEN, getTotalBid());
        writeInt(buffer, TOTAL_ASK_POS + 2, VOL_LEN, getTotalAsk());
        writeInt(buffer, MARKET_BID_POS + 2, VOL_LEN, getMarketBid());
        writeInt(buffer, MARKET_ASK_POS + 2, VOL_LEN, getMarketAsk());
        writeDate(buffer, TIMESTAMP_POS + 2, TIMESTAMP_LEN, getTimestamp());
        // The counts come from the current list sizes, so they match the number of entries the
        // loops below write.
        writeInt(buffer, NUMB_OF_BIDS_POS + 2, SIZE_LEN, getBidCount());
        writeInt(buffer, NUMB_OF_ASKS_POS + 2, SIZE_LEN, getAskCount());    
        // With 2 bids and 1 ask the loops end at 155 + 3 * 21 = 218, which is returned.
        int curPos = PRICES_POS + 2;
        
        for (PriceStruct bid : bids) {
			writeString(buffer, curPos, PRICE_LEN, bid.price);
			curPos += PRICE_LEN;
			writeInt(buffer, curPos, VOL_LEN, bid.vol);
			curPos += VOL_LEN;
		}
		
		for (PriceStruct ask : asks) {
			writeString(buffer, curPos, PRICE_LEN, ask.price);
			curPos += PRICE_LEN;
			writeInt(buffer, curPos, VOL_LEN, ask.vol);
			curPos += VOL_LEN;
		}			

		return curPos;		
	}
	
	@Override
	public boolean matchesFilter(DisplayState displayState) {
		// The contract is compared under the Commodity key and the contract date under the
		// Contract key. A failure recorded for "65", the id given to the superclass constructor,
		// also counts as a match.
		return displayState.isValueChanged("Exchange", getExchange()) || 
			   displayState.isValueChanged("Commodity", getContract()) ||			
			   displayState.isValueChanged("Contract", getContractDate()) || 
			   displayState.hasFailure("65");		
	}
	
	@Override
	public void init() {
		exchange = null;
		contract = null;	
		contractDate = null;
		
		totalBid = 0;
		totalAsk = 0;
		marketBid = 0;
		marketAsk = 0;		
		timestamp = null;
		
		// Clears the lists in place, so lists handed in through setBids or setAsks are emptied
		// too.
		bids.clear();
		asks.clear();
	}
	
	public int getTotalBid() {
		return totalBid;
	}
	
	public int getTotalAsk() {
		return totalAsk;
	}
	
	public int getMarketBid() {
		return marketBid;
	}
	
	public int getMarketAsk() {
		return marketAsk;
	}
	
	public List<PriceStruct> getBids() {
		return bids;
	}
	
	public List<PriceStruct> getAsks() {
		return asks;
	}	
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getContract() {
		return contract;
	}
	
	public String getContractDate() {
		return contractDate;
	}
	
	public int getBidCount() {
		return bids.size();
	}
	
	public int getAskCount() {
		return asks.size();
	}

	@Override
	@DingoAnnotation(readOnly=true)	
	public String getKey() {
		// A null field shows as the text null, so after init the key is null/null/null.
		return exchange + "/" + contract + "/" + contractDate;
	}
	
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setContractDate(String contractDate) {
		this.contractDate = contractDate;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Replaces the list reference; getBidCount, write, parse and init then all use the new list.
	 */
	public void setBids(List<PriceStruct> bids) {
		this.bids = bids;
	}

	public void setAsks(List<PriceStruct> asks) {
		this.asks = asks;
	}
}
