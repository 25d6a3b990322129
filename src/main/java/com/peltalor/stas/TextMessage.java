package com.peltalor.stas;

/**
 * 3603: a user message STAS sends to the client, which confirms it with its sequence number.
 */
public class TextMessage extends AbstractStasObject {

	public static final MessageType<TextMessage> MESSAGE_HANDLER = new ClassMessageHandler2<TextMessage>(TextMessage.class, null,
			StasMessage.MSG_STAS_USERMESSAGE);

	public TextMessage() {
		super(StasMessage.MSG_STAS_USERMESSAGE);
	}

	public String getText() {
		return getField("Txt");
	}

	public void setText(String text) {
		setField("Txt", text);
	}

	/**
	 * -1 means the "Seq" field is absent, which no real sequence number uses.
	 */
	public long getMessageId() {
		return getLong("Seq", -1);
	}
}
