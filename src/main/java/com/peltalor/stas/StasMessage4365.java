/*
 * Strategy definition for message id 4365, parsed through a class-based handler with no extra key.
 */
package com.peltalor.stas;

public class StasMessage4365 extends StrategyDefinition2 {
	
	public static final MessageType<StasMessage4365> MESSAGE_HANDLER = new ClassMessageHandler2<StasMessage4365>(
			StasMessage4365.class, null, "4365");
	
	public StasMessage4365() {
		super("4365");
	}

}
