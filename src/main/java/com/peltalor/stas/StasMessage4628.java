/*
 * Message for id 4628; exchange, code and description getters come from StasBaseMessage.
 */
package com.peltalor.stas;

public class StasMessage4628 extends StasBaseMessage {
	public static final MessageType<StasMessage4628> MESSAGE_HANDLER = new ClassMessageHandler2<StasMessage4628>(
			StasMessage4628.class, null, "4628");
	
	public StasMessage4628() {
		super("4628");
	}

}
