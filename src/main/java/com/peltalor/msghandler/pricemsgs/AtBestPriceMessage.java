/*
 * Maps one fixed-layout price record to and from a byte buffer: a 4-byte id, exchange, commodity,
 * contract, last buyer and seller, an entry count, bid and ask prices, then a counted run of
 * 15-byte at-best entries held as AtBest objects. parse reads the fields from offset 0 and appends
 * the entries to the list. write lays the same fields out two bytes further on and returns the end
 * position. init resets every field and empties the list, and matchesFilter and getKey use the
 * three identifying strings.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.ArrayList;
import java.util.List;

public class AtBestPriceMessage extends PriceMessage {
	private static final int EXCHANGE_POS = 4;
	private static final int EXCHANGE_SIZE = 10;
	
	/**
	 * Each position is the previous position plus that field's size, giving offsets 14, 24, 74,
	 * 77, 80, 83 and 94; changing one size shifts every later field.
	 */
	private static final int CONTRACT_POS = EXCHANGE_POS + EXCHANGE_SIZE;
	private static final int CONTRACT_SIZE = 10;
	
	private static final int CONTRACT_DATE_POS = CONTRACT_POS + CONTRACT_SIZE;
	private static final int CONTRACT_DATE_SIZE = 50;
	
	private static final int LAST_BUYER_POS = CONTRACT_DATE_POS + CONTRACT_DATE_SIZE;
	private static final int LAST_BUYER_SIZE = 3;
	
	private static final int LAST_SELLER_POS = LAST_BUYER_POS + LAST_BUYER_SIZE;
	private static final int LAST_SELLER_SIZE = 3;
	
	private static final int NO_OF_ATBESTS_POS = LAST_SELLER_POS + LAST_SELLER_SIZE;
	private static final int NO_OF_ATBESTS_SIZE = 3;
	
	private static final int BID_PRICE_POS = NO_OF_ATBESTS_POS + NO_OF_ATBESTS_SIZE;
	private static final int BID_PRICE_SIZE = 11;
	
	private static final int ASK_PRICE_POS = BID_PRICE_POS + BID_PRICE_SIZE;
	private static final int ASK_PRICE_SIZE = 11;
	
	/**
	 * Entries start right after the ask price, at 4 + 10 + 10 + 50 + 3 + 3 + 3 + 11 + 11 = 105.
	 */
	private static final int ATBEST_START_POS = ASK_PRICE_POS + ASK_PRICE_SIZE;

	private String exchange;		
	private String commodity;
	private String contract;
	private String lastBuyer;
	private String lastSeller;
	private String bidPrice;
	private String askPrice;
	/**
	 * Filled by parse and emptied by init; write takes its count field from this list's size.
	 */
	private List<AtBest> atBests = new ArrayList<AtBest>();

	/**
	 * One entry is a 3-byte firm, an 11-digit volume and a single type byte, so AT_BEST_SIZE is
	 * 15.
	 */
	public static class AtBest {
		static final int FIRM_SIZE = 3;
		static final int VOLUME_POS = FIRM_SIZE;
		static final int VOLUME_SIZE = 11;
		static final int TYPE_POS = VOLUME_POS + VOLUME_SIZE;
		static final int TYPE_SIZE = 1;
		static final int AT_BEST_SIZE = FIRM_SIZE + VOLUME_SIZE + TYPE_SIZE;
		
		private String firm;
		private int volume;
		private char type;
		
		public char getType() {
			return type;
		}
		
		public int getVolume() {
			return volume;
		}
		
		public String getFirm() {
			return firm;
		}
		
		public void setFirm(String firm) {
			this.firm = firm;
		}
		
		public void setVolume(int volume) {
			this.volume = volume;
		}
		
		public void setType(char type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			// For type 'B', volume 5 and firm "ABC" this gives B:5:'ABC'.
			return type + ":" + volume + ":'" + firm + "'";
		}
	}
	
	public AtBestPriceMessage() {
		super(57);
	}
	
	@Override
	public int write(byte[] buffer) throws MessageException {	
		// Written fields sit 2 bytes after their parse positions
		writeInt(buffer, 2, 4, messageId);
		writeString(buffer, EXCHANGE_POS + 2, EXCHANGE_SIZE, exchange);
		writeString(buffer, CONTRACT_POS + 2, CONTRACT_SIZE, commodity);		
		writeString(buffer, CONTRACT_DATE_POS + 2, CONTRACT_DATE_SIZE, contract);
		writeString(buffer, LAST_BUYER_POS + 2, LAST_BUYER_SIZE, lastBuyer);
		writeString(buffer, LAST_SELLER_POS + 2, LAST_SELLER_SIZE, lastSeller);				
		writeInt(buffer, NO_OF_ATBESTS_POS + 2, NO_OF_ATBESTS_SIZE, atBests.size());
		writeString(buffer, BID_PRICE_POS + 2, BID_PRICE_SIZE, bidPrice);		
		writeString(buffer, ASK_PRICE_POS + 2, ASK_PRICE_SIZE, askPrice);
		// With two entries the loop ends at 107 + 2 * 15 = 137, which is returned as the end of
		// the written data.
		int curPos = ATBEST_START_POS + 2;
		
		for (AtBest atBest : atBests) {
			writeString(buffer, curPos, AtBest.FIRM_SIZE, atBest.getFirm());
			curPos += AtBest.FIRM_SIZE;
			writeInt(buffer, curPos, AtBest.VOLUME_SIZE, atBest.getVolume());
			curPos += AtBest.VOLUME_SIZE;
			// The type is stored as one raw byte, so only the low 8 bits of the char are kept.
			buffer[curPos++] = (byte)atBest.getType();			
		}
		
		return curPos;
	}
		
	@Override
	public boolean matchesFilter(DisplayState displayState) {
		// True when any of the three key values has changed according to the display state, or
		// when it reports a failure for "57", the number this class passes to its superclass
		// constructor.
		return displayState.isValueChanged("Exchange", getExchange()) ||
			   displayState.isValueChanged("Commodity", getCommodity()) ||
			   displayState.isValueChanged("Contract", getContract()) || 
			   displayState.hasFailure("57");
	}	
	
	@Override
	public void init() {
		exchange = null;		
		commodity = null;
		contract = null;	
		lastBuyer = null;
		lastSeller = null;
		bidPrice = null;
		askPrice = null;
		// Clears the list in place, so a list handed in through setAtBests is emptied too.
		atBests.clear();
	}
	
	@Override
	public void parse(byte[] buffer) throws MessageException {
		messageId = readInt(buffer, 0, 4);
		exchange = readString(buffer, EXCHANGE_POS, EXCHANGE_SIZE);
		commodity = readString(buffer, CONTRACT_POS, CONTRACT_SIZE);
		contract = readString(buffer, CONTRACT_DATE_POS, CONTRACT_DATE_SIZE);
		lastBuyer = readString(buffer, LAST_BUYER_POS, LAST_BUYER_SIZE);
		lastSeller = readString(buffer, LAST_SELLER_POS, LAST_SELLER_SIZE);
		// Not stored: it only sets how many 15-byte entries the loop below reads, and write
		// recomputes it from the list size.
		int nAtBests = readInt(buffer, NO_OF_ATBESTS_POS, NO_OF_ATBESTS_SIZE);		
		bidPrice = readString(buffer, BID_PRICE_POS, BID_PRICE_SIZE);
		askPrice = readString(buffer, ASK_PRICE_POS, ASK_PRICE_SIZE);	
		int curPos = ATBEST_START_POS;
		
		// Entries are appended without clearing the list, so entries from an earlier parse remain
		// unless init runs first.
		for (int i = 0; i < nAtBests; i++) {
			AtBest atBest = new AtBest();
			atBest.setFirm(readString(buffer, curPos, AtBest.FIRM_SIZE));
			curPos += AtBest.FIRM_SIZE;
			atBest.setVolume(readInt(buffer, curPos, AtBest.VOLUME_SIZE));
			curPos += AtBest.VOLUME_SIZE;
			atBest.setType((char)buffer[curPos++]);
			atBests.add(atBest);
		}
	}

	@Override
	@DingoAnnotation(hidden=true)	
	public String getKey() {
		// Java string concatenation shows a null field as the text null, so after init the key is
		// null/null/null.
		return exchange + "/" + commodity + "/" + contract;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getCommodity() {
		return commodity;
	}
	
	public String getContract() {
		return contract;
	}
	
	public String getLastBuyer() {
		return lastBuyer;
	}
	
	public String getLastSeller() {
		return lastSeller;
	}
	
	public String getBidPrice() {
		return bidPrice;
	}
	
	public String getAskPrice() {
		return askPrice;
	}
	
	public List<AtBest> getAtBests() {
		return atBests;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setLastBuyer(String lastBuyer) {
		this.lastBuyer = lastBuyer;
	}

	public void setLastSeller(String lastSeller) {
		this.lastSeller = lastSeller;
	}

	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}

	public void setAtBests(List<AtBest> atBests) {
		this.atBests = atBests;
	}
}
