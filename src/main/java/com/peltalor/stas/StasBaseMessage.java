/*
 * Base for messages that expose exchange, code and code description from fields Ex, C and CD.
 */
package com.peltalor.stas;

public abstract class StasBaseMessage extends BaseMessage {

	StasBaseMessage(String messageType) {
		super(messageType);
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
