/*
 * Time synchronisation message with two 23-byte date fields at offsets 4 and 27. markRequest and
 * reset switch the message id between 556 and 557, and matchesFilter never lets the message
 * through a display filter.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

/**
 *
 * Time synchronisation message carrying a sent time and a reply time.
 * 
 */

public class TimeSyncMessage extends PriceMessage implements Resettable {
	
	static final int SERVER_HANDSHAKE_SIZE = 50 ;
	static final int SENT_TIME_POS = 4 ;
	/**
	 * 27, so the two dates end at 50, the length that write returns.
	 */
	static final int REPLY_TIME_POS = SENT_TIME_POS+23 ;
	
	Date sentTime ;
	Date replyTime ;

	public TimeSyncMessage() {
		super( 556 );
	}

	public void markRequest() {
		messageId=556 ;
	}
	
	public void reset() {
		messageId=557 ;
	}
	
	@Override
	public int write(byte[] buffer) throws MessageException {
		writeInt(buffer,2,4,messageId);
		writeDate( buffer,SENT_TIME_POS+2,23,sentTime );
		// The reply time written is the clock at write time, not the parsed replyTime field.
		writeDate( buffer,REPLY_TIME_POS+2,23,new java.util.Date() );
		return SERVER_HANDSHAKE_SIZE ;

	}

	public boolean matchesFilter( DisplayState filter ){
		return false ; 
	}

	public void init() {
		sentTime = null ;
		replyTime = null ;
	}

	@Override
	public void parse( byte[] buffer ) throws MessageException {
		messageId = readInt( buffer,0,4 ) ;
		sentTime = readDate( buffer,SENT_TIME_POS,23 );
		replyTime = readDate( buffer,REPLY_TIME_POS,23 );
	}

}
