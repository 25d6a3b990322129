/*
 * Strategy definition for message id 4367, parsed through a class-based handler with no extra key.
 */
package com.peltalor.stas;

public class StasMessage4367 extends StrategyDefinition2 {
	
	public static final MessageType<StasMessage4367> MESSAGE_HANDLER = new ClassMessageHandler2<StasMessage4367>(
			StasMessage4367.class, null, "4367");

	public StasMessage4367() {
		super("4367");
	}

}
