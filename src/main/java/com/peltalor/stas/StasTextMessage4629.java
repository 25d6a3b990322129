/*
 * Message for id 4629 that adds text read from field Txt to the exchange, code and description
 * getters of StasBaseMessage.
 */
package com.peltalor.stas;

public class StasTextMessage4629 extends StasBaseMessage {
	public static final MessageType<StasTextMessage4629> MESSAGE_HANDLER = new ClassMessageHandler2<StasTextMessage4629>(
			StasTextMessage4629.class, null, "4629");
	
	public StasTextMessage4629() {
		super("4629");
	}
	
	public String getText() {
		return getField("Txt");
	}

}
