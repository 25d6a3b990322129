/*
 * Message with type code "3750"; MESSAGE_HANDLER is built for this class with the same code the
 * constructor uses.
 */
package com.peltalor.stas.message;

import com.peltalor.stas.ClassMessageHandler2;
import com.peltalor.stas.MessageType;

public class StartMessage extends AbstractMessage {

	public static MessageType<StartMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(StartMessage.class, null, "3750");

    public StartMessage() {
        super("3750");
    }

}
