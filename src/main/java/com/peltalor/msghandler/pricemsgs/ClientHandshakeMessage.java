/*
 * Handshake message whose id is 66 as a request and 67 after reset. parse reads the id and a
 * 23-character client time. write echoes that time back beside the current time and the handshake
 * interval.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.msghandler.MessageFactory;
import com.peltalor.util.dingo.DisplayState;

import java.util.Date;

public class ClientHandshakeMessage extends PriceMessage implements Resettable {	
	protected final int minLength = 146;
	protected final int idSize = 4;
	protected final int nameSize = 6;
	protected final int userSize = 10;
	protected final int tokenSize = 33;
	
	protected Date clientTime = null;
	
	public ClientHandshakeMessage() {
		super(66);
	}
	
	public void setRequestType() {
		super.messageId = 66;
	}

	@Override
	public void reset() {
		super.messageId = 67;
	}
	
	@Override
	public void parse(byte[] buffer) throws MessageException {
		if (buffer.length < minLength) {
			throw new MessageException("ClientHandshakeMsg - not correct size (was " + buffer.length + " should be " + minLength);
		}
		
		messageId = readInt(buffer, 0, idSize);
		// The client time sits after the 4-byte id and a 6-byte field that parse skips, so it
		// starts at offset 10.
		clientTime = readDate(buffer, idSize + nameSize, 23);		
	}

	@Override
	public int write(byte[] buffer) throws MessageException {	
		// blank out the message area
		for (int i=2; i < minLength + 2; i++) {
			buffer[i] = ' ';
		}
		
		int curPos = 2;
		writeInt(buffer, curPos, idSize, messageId);
		curPos += idSize;
		writeInt(buffer, curPos, nameSize, MessageFactory.getHandshakeInterval());
		curPos += nameSize;
		writeDate(buffer, curPos, 23, clientTime);		
		curPos += 23;
		writeDate(buffer, curPos, 23, new Date());	
		curPos += 23;
		// Returns 2 + 4 + 6 + 23 + 23 = 58. The blanking loop covers indexes 2 to 147.
		return curPos;
	}

	@Override
	public boolean matchesFilter(DisplayState displayState) {
		return false;
	}
		
	@Override
	public void init() {
	}
}
