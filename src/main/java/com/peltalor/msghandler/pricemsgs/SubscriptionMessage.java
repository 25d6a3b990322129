/*
 * Subscription request holding exchange, commodity and date strings in a 74-byte layout: exchange
 * at offset 4, commodity at 14 and date at 24. Each is parsed at those offsets and written two
 * bytes further on. Callers fill the fields through subscribe or setSubscription before write, and
 * matchesFilter checks the date under the "Contract" key.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

/**
 * This Price Message allows for subscriptions to be made to the price feed
 * 
 */

public class SubscriptionMessage extends PriceMessage {

	/**
	 * Equals DATE_POS 24 plus DATE_SIZE 50, the end of the parsed layout; write returns it as the
	 * length.
	 */
	static final int SUBSCRIPTION_SIZE = 74 ;

	static final int EXCHANGE_POS = 4 ;
	static final int EXCHANGE_SIZE = 10 ;

	static final int CONTRACT_POS = 14 ;
	static final int CONTRACT_SIZE = 10 ;

	static final int DATE_POS = 24 ;
	static final int DATE_SIZE = 50 ;

	protected String exchange ;
	protected String commodity ;
	protected String date ;

	public SubscriptionMessage() {
		super( CLIENT_SUBSCRIBE_ID ) ;
	}

	public void subscribe( String exchange, String commodity ) {
		// Subscribes without a date; setSubscription turns the null into an empty string.
		setSubscription( exchange,commodity,null );
	}

	public void setSubscription( String exchange,String commodity,String date ) {
		this.exchange = exchange ;
		this.commodity = commodity ;
		// Null is stored as an empty string, so write is never handed a null date from this path.
		this.date = date!=null?date:"" ;
	}

	/**
	 * Returns the commodity.
	 * @return String
	 */
	public String getCommodity() {
		return commodity;
	}

	/**
	 * Returns the date.
	 * @return String
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Returns the exchange.
	 * @return String
	 */
	public String getExchange() {
		return exchange;
	}

	public void parse( byte[] buffer ) throws MessageException {
		messageId = readInt( buffer,0,4 ) ;
		exchange = readString( buffer,EXCHANGE_POS,EXCHANGE_SIZE);
		commodity = readString( buffer,CONTRACT_POS,CONTRACT_SIZE);
		date = readString( buffer,DATE_POS,DATE_SIZE);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		writeInt(buffer,2,4,messageId);
		writeString( buffer,EXCHANGE_POS+2,EXCHANGE_SIZE,exchange );
		writeString( buffer,CONTRACT_POS+2,CONTRACT_SIZE,commodity );
		writeString( buffer,DATE_POS+2,DATE_SIZE,date );
		return SUBSCRIPTION_SIZE ;

	}
	@Override
	public boolean matchesFilter( DisplayState filter ){
		return filter.isValueChanged("Exchange",getExchange()) ||
		filter.isValueChanged("Commodity",getCommodity()) ||
		filter.isValueChanged("Contract",getDate()) ||
		filter.hasFailure("202");
	}
	
	@Override
	public void init() {
		commodity = date = null ;
		date = null ;
	}

}
