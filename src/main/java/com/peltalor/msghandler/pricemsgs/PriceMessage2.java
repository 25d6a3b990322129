package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 * This Price Message allows for identification of Exchange, commodity and contract
 */

public class PriceMessage2 extends PriceMessage {

	/**
	 * Total bytes produced by write, including the two-byte lead before the messageId: the
	 * timestamp field ends at 85 + 14 = 99 in parse offsets.
	 */
	static final int SETTLEMENT_SIZE = 99 ;

	static final int EXCHANGE_POS = 4 ;
	static final int EXCHANGE_SIZE = 10 ;

	static final int CONTRACT_POS = 14 ;
	static final int CONTRACT_SIZE = 10 ;

	static final int CONTRACTDATE_POS = 24 ;
	static final int CONTRACTDATE_SIZE = 50 ;

	/**
	 * Fields are contiguous in parse offsets: 4 + 10 = 14, 14 + 10 = 24, 24 + 50 = 74, 74 + 11 =
	 * 85.
	 */
	static final int VALUE_POS = 74 ;
	static final int VALUE_SIZE = 11 ;

	static final int TIMESTAMP_POS = 85 ;
	static final int TIMESTAMP_SIZE = 14 ;
	
	String exchange ;
	String commodity ;
	String contract ;
	String value ;
	int sequence ;
	java.util.Date timestamp ;
	
	public PriceMessage2() {
		// The value passed to the superclass matches the code tested by hasFailure("85") in
		// matchesFilter.
		super( 85 ) ;
	}

	protected PriceMessage2( int size ) {
		super( size ) ;
	}
	
	@Override
	public int write(byte[] buffer) throws MessageException {
		// fields are written two bytes further on than they are parsed from
		writeInt(buffer, 2, 4, messageId);
		// Every field is written at its parse offset plus 2, so the write layout sits two bytes
		// further on than the parse layout.
		writeString( buffer,EXCHANGE_POS+2,EXCHANGE_SIZE,exchange );
		// The commodity travels in the slot named CONTRACT, and the contract in the slot named
		// CONTRACTDATE; parse reads them back the same way.
		writeString( buffer,CONTRACT_POS+2,CONTRACT_SIZE,commodity );
		writeString( buffer,CONTRACTDATE_POS+2,CONTRACTDATE_SIZE,contract );

		writeString( buffer,VALUE_POS+2,VALUE_SIZE,value );
		writeDate( buffer,TIMESTAMP_POS+2,TIMESTAMP_SIZE,timestamp );
		return SETTLEMENT_SIZE ;
		
	}

	public boolean matchesFilter( DisplayState filter ) {
		// Matches when any identifying field differs from the filter's state, or when the filter
		// records a failure for code "85".
		return filter.isValueChanged("Exchange",getExchange()) ||
		   filter.isValueChanged("Commodity",getCommodity()) ||
		   filter.isValueChanged("Contract",getContract()) ||
		   filter.hasFailure("85");
		 
	}

	@Override
	public void init() {
		exchange = null ;
		commodity = null ;
		contract = null ;
		value = null ;
		// sequence is reset here but is not read or written by parse or write.
		sequence = 0 ;
		timestamp = null ;
	}

	@Override
	public void parse( byte[] buffer ) throws MessageException {
		// The messageId is read from offset 0, while write puts it at offset 2.
		messageId = readInt( buffer,0,4 ) ;
		exchange = readString( buffer,EXCHANGE_POS,EXCHANGE_SIZE);
		commodity = readString( buffer,CONTRACT_POS,CONTRACT_SIZE);
		contract = readString( buffer,CONTRACTDATE_POS,CONTRACTDATE_SIZE);

		value = readString( buffer,VALUE_POS,VALUE_SIZE);
		timestamp = readDate( buffer,TIMESTAMP_POS,TIMESTAMP_SIZE );
	}

	/**
	 * Returns the value.
	 * @return String
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the key to uniquely identify the subject of this data.
	 * @return String
	 */
	@DingoAnnotation(hidden=true)
	public String getKey() {
		// A null field shows up as the text "null" in the key, for example "null/X/Y".
		return exchange+"/"+commodity+"/"+contract;
	}
	/**
	 * Returns the timestamp.
	 * @return Date
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the contract.
	 * @return String
	 */
	public String getContract() {
		return contract;
	}

	/**
	 * Returns the commodity.
	 * @return String
	 */
	public String getCommodity() {
		return commodity;
	}

	/**
	 * Returns the exchange.
	 * @return String
	 */
	public String getExchange() {
		return exchange;
	}

	/**
	 * Sets the contract.
	 * @param contract The contract to set
	 */
	public void setContract(String contract) {
		this.contract = contract;
	}

	/**
	 * Sets the commodity.
	 * @param commodity The commodity to set
	 */
	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	/**
	 * Sets the exchange.
	 * @param exchange The exchange to set
	 */
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Sets the timestamp.
	 * @param timestamp The timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
