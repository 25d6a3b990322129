/*
 * Base for message types: passes a type code to the parent and reads the exchange name from field
 * "Ex".
 */
package com.peltalor.stas.message;

import com.peltalor.stas.AbstractStasObject;

public abstract class AbstractMessage extends AbstractStasObject {

	public AbstractMessage(String messageType) {
		super(messageType);
	}

	public String getExchangeName() {
		return getField("Ex");
	}
}
