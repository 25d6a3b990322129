/*
 * An otherwise empty message of type 4001, with its handler bound to that identifier.
 */
package com.peltalor.stas;

public class Message4001 extends BaseMessage
{
	public static final MessageType<Message4001> MESSAGE_HANDLER = new ClassMessageHandler2<>(Message4001.class, null, "4001");
	
	public Message4001()
	{
		super("4001");
	}
}
