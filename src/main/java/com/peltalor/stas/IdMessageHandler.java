package com.peltalor.stas;

/**
 * Handler of the contract date messages: keeps one object per contract date, keyed
 * "exchange/commodity/contract date" as the contract handler keys "exchange/commodity".
 */
public class IdMessageHandler<DEST extends StasObject> extends AbstractMessageHandler<DEST> {

	private final String messageId;
	private final Class<DEST> destinationClass;

	public IdMessageHandler(String messageId, Class<DEST> destinationClass) {
		this.messageId = messageId;
		this.destinationClass = destinationClass;
	}

	@Override
	protected Class<DEST> getDestinationClass() {
		return destinationClass;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public String getDestinationId(StasMessage message) {
		// LegParameters.getTradableCode builds the same Ex/C/CD key, so the two formats must
		// change together.
		return message.getField("Ex") + "/" + message.getField("C") + "/" + message.getField("CD");
	}
}
