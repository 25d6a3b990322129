/*
 * Message with type code "3790"; MESSAGE_HANDLER is built for this class with the same code the
 * constructor uses.
 */
package com.peltalor.stas.message;

import com.peltalor.stas.ClassMessageHandler2;
import com.peltalor.stas.MessageType;

public class EndMessage extends AbstractMessage {

	public static MessageType<EndMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(EndMessage.class, null, "3790");

    public EndMessage() {
        super("3790");
    }

}
