/*
 * Message object for id 3621, with a class-based handler and no fields of its own.
 */
package com.peltalor.stas;

public class StasMessage3621 extends AbstractStasObject {
	
	public static MessageType<StasMessage3621> MESSAGE_HANDLER = new ClassMessageHandler2<StasMessage3621>(StasMessage3621.class, null, "3621");

	public StasMessage3621() {
		super("3621");
	}
	
}
