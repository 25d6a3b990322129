/*
 * Message with type code "3770" whose accessors read a target from field "TA" and an integer limit
 * from field "LL"; OrderHandler2 uses both to set an account's state.
 */
package com.peltalor.stas.message;

import com.peltalor.stas.ClassMessageHandler2;
import com.peltalor.stas.MessageType;

public class OrderMessage extends AbstractMessage {

	public static MessageType<OrderMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(OrderMessage.class, null, "3770");
	
    public OrderMessage() {
    	super("3770");
	}
    
	public String getTarget() {
		return getField("TA");
	}

	public int getLimit() {
		return getInt("LL", 0);
	}

}
