/*
 * Reads the fields of a successful strategy creation reply. The protected constructor lets a
 * subclass reuse these fields under another message id, as the failure reply does.
 */
package com.peltalor.stas;

/**
 * 3628: STAS created the strategy a client asked for (ExternalsMessage).
 */
public class ReplyMessage extends AbstractStasObject {

	public static final MessageType<ReplyMessage> MESSAGE_HANDLER = new ClassMessageHandler2<ReplyMessage>(ReplyMessage.class, null,
			StasMessage.MSG_STAS_STRATEGY_CREATION_OK);

	public ReplyMessage() {
		super(StasMessage.MSG_STAS_STRATEGY_CREATION_OK);
	}

	protected ReplyMessage(String messageId) {
		super(messageId);
	}

	@Override
	public String getName() {
		return getField("Nm");
	}

	public String getExchange() {
		return getField("Ex");
	}

	public String getCode() {
		return getField("C");
	}

	public String getCodeDesc() {
		return getField("CD");
	}
}
