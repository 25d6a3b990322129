/*
 * A message of type 3341 whose constructor calls ensureMessage right after setting the identifier.
 */
package com.peltalor.stas;

public class StrategyMessage extends AbstractStasObject
{
	public static MessageType<StrategyMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(StrategyMessage.class, null, "3341");
	
	public StrategyMessage()
	{
		super("3341");
		ensureMessage();
	}
}
