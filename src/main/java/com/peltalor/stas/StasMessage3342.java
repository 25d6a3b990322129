/*
 * Message object for id 3342; its handler is built with the class, the string Snt and the id.
 */
package com.peltalor.stas;

public class StasMessage3342 extends AbstractStasObject {
	public static final MessageType<StasMessage3342> MESSAGE_HANDLER = new ClassMessageHandler2<StasMessage3342>(
			StasMessage3342.class, "Snt", "3342");
	
	public StasMessage3342() {
		super("3342");
	}
}
