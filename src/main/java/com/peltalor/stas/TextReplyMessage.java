package com.peltalor.stas;

/**
 * 3629: STAS could not create the strategy a client asked for; the text gives the reason.
 */
public class TextReplyMessage extends ReplyMessage {

	/**
	 * Bound to the same message type as the constructor, so the two must change together.
	 */
	public static final MessageType<TextReplyMessage> MESSAGE_HANDLER = new ClassMessageHandler2<TextReplyMessage>(
			TextReplyMessage.class, null, StasMessage.MSG_STAS_STRATEGY_CREATION_FAILED);

	public TextReplyMessage() {
		super(StasMessage.MSG_STAS_STRATEGY_CREATION_FAILED);
	}

	public String getText() {
		return getField("Txt");
	}
}
