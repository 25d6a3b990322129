/*
 * Fixed-layout price message carrying only a message id and an exchange string. parse reads the id
 * from offset 0 and the exchange from offset 4, while write places both two bytes further on.
 * matchesFilter lets the message through when the exchange value changed or failure "206" is set.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

/**
 * This Price Message allows for identification of Exchange.
 * 
 */

public class ExchangeMessage extends PriceMessage {
	
	/**
	 * Returned by write as the message length; equals EXCHANGE_POS 4 plus EXCHANGE_SIZE 10.
	 */
	static final int MESSAGE_SIZE = 14 ;
	static final int EXCHANGE_POS = 4 ;
	static final int EXCHANGE_SIZE = 10 ;

	protected String exchange ;

	public ExchangeMessage() {
		super( CLIENT_BROADCAST_SUBSCRIBE_ID ) ;
	}

	public ExchangeMessage( int size ) {
		super( size ) ;
	}

	@Override
	public void parse( byte[] buffer ) throws MessageException {
		messageId = readInt( buffer,0,4 ) ;
		exchange = readString( buffer,EXCHANGE_POS,EXCHANGE_SIZE);
	}

	@Override
	public int write(byte[] buffer) throws MessageException {
		writeInt(buffer,2,4,messageId);
		writeString( buffer,EXCHANGE_POS+2,EXCHANGE_SIZE,exchange );
		return MESSAGE_SIZE ;
	}

	@Override
	public boolean matchesFilter( DisplayState filter ){
		return filter.isValueChanged("Exchange",getExchange()) ||
		filter.hasFailure("206");
	}

	@Override
	public void init() {
		exchange = null ;
	}

	/**
	 * Returns the exchange.
	 * @return String
	 */
	public String getExchange() {
		return exchange;
	}

	/**
	 * Sets the exchange.
	 * @param exchange The exchange to set
	 */
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

}
